/*
 * Image view that keeps its drawable's aspect ratio when one side arrives as 0: the other side is
 * scaled from the drawable's intrinsic size, and with no drawable the view measures 0 by 0.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends AppCompatImageView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();
            if (d == null) {
                setMeasuredDimension(0, 0);
            } else {
                // Only the spec sizes are read, not their modes. For example, width 300 and height
                // 0 with a 200x100 drawable give 300 by 150, using integer division.
                int w = View.MeasureSpec.getSize(widthMeasureSpec);
                int h = View.MeasureSpec.getSize(heightMeasureSpec);
                if (h == 0 && w == 0) {
                    setMeasuredDimension(w, h);
                } else if (h == 0) {
                    setMeasuredDimension(w, w * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                } else if (w == 0) {
                    setMeasuredDimension(h * d.getIntrinsicWidth() / d.getIntrinsicHeight(), h);
                } else {
                    setMeasuredDimension(w, h);
                }
            }
        } catch (Exception e) {
            // Any exception, such as division by a zero intrinsic size, falls back to the standard
            // measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
