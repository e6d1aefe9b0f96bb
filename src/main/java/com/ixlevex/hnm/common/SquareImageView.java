/*
 * HQImageView whose height is set to the width it measures, so it is always square.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImageView extends HQImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super runs first so the width reflects the parent's constraints; the height it chose is
        // discarded.
        int w = getMeasuredWidth();
        setMeasuredDimension(w, w);
    }
}
