// Stand-in for the RingProgressBar widget library (io.netopen.hotbitmapgg), which no registry serves.
// Only what the app uses: the XML constructor and setProgress(int). Draws a ring, the progress arc
// over it (progress / max, from 12 o'clock clockwise) and the percentage in the middle.
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevex.hnm.R;

/**
 * Draws the ring, then the progress arc clockwise from the top over 360 × progress / max degrees,
 * and the integer percentage centred by the text's ascent and descent. setProgress clamps to
 * 0..max and uses postInvalidate, so other threads may call it. Unconstrained, the view asks for
 * 60 dp square.
 */
public class RingProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int max;
    private final int ringColor;
    private final int ringProgressColor;
    private final float ringWidth;
    private final int textColor;
    private final float textSize;
    private final boolean textIsShow;
    private int progress;

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar);
        max = a.getInteger(R.styleable.RingProgressBar_max, 100);
        ringColor = a.getColor(R.styleable.RingProgressBar_ringColor, Color.LTGRAY);
        ringProgressColor = a.getColor(R.styleable.RingProgressBar_ringProgressColor, 0xFF3F8EFC);
        ringWidth = a.getDimension(R.styleable.RingProgressBar_ringWidth, 5 * dp);
        textColor = a.getColor(R.styleable.RingProgressBar_textColor, ringProgressColor);
        textSize = a.getDimension(R.styleable.RingProgressBar_textSize, 14 * dp);
        textIsShow = a.getBoolean(R.styleable.RingProgressBar_textIsShow, true);
        a.recycle();
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - ringWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(ringProgressColor);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        if (textIsShow) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progress * 100 / max + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
