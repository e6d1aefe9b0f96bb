// Stand-in for the NiceImageView widget library (com.shehuan.niv), which no registry serves.
// Only what the app uses: the three constructors and setCornerRadius/setBorderWidth (dp) and
// setBorderColor. Clips the image to the corner radius and draws the border over it.
package com.shehuan.niv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevex.hnm.R;

/**
 * Clips the image to a rounded rectangle of the view's size when the radius is positive, then
 * strokes the border inset by half its width so it stays inside the view. XML sizes are
 * dimensions, while the setters take dp, scale it by density and redraw.
 */
public class NiceImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;
    private float borderWidth;
    private int borderColor;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NiceImageView, defStyleAttr, 0);
        cornerRadius = a.getDimension(R.styleable.NiceImageView_corner_radius, 0);
        borderWidth = a.getDimension(R.styleable.NiceImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.NiceImageView_border_color, Color.WHITE);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(int cornerRadiusDp) {
        cornerRadius = cornerRadiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setBorderWidth(int borderWidthDp) {
        borderWidth = borderWidthDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        if (cornerRadius > 0) {
            canvas.save();
            path.reset();
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (borderWidth > 0) {
            float half = borderWidth / 2;
            rect.inset(half, half);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            float r = Math.max(0, cornerRadius - half);
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }
}
