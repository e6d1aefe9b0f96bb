// Stand-in for the SegmentControl widget library (com.sevenheaven.segmentcontrol), which no registry
// serves. Only what the app uses: labels from app:texts ("A|B|C") or setText, setSelectedIndex and a
// click listener. Draws a rounded outline split into equal segments, the selected one filled; a tap
// selects the segment under it and reports its index.
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlevex.hnm.R;

public class SegmentControl extends View {
    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int color;
    private final float cornerRadius;
    private final float strokeWidth;
    private String[] texts = new String[0];
    private int selectedIndex;
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        String t = a.getString(R.styleable.SegmentControl_texts);
        if (t != null) {
            texts = t.split("\\|");
        }
        paint.setTextSize(a.getDimension(R.styleable.SegmentControl_android_textSize, 14 * dp));
        color = a.getColor(R.styleable.SegmentControl_colors, 0xFF0099CC);
        cornerRadius = a.getDimension(R.styleable.SegmentControl_cornerRadius, 4 * dp);
        a.recycle();
        strokeWidth = dp;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String... texts) {
        this.texts = texts;
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float pad = paint.getTextSize();
        float widest = 0;
        for (String s : texts) {
            widest = Math.max(widest, paint.measureText(s));
        }
        int w = (int) ((widest + pad) * texts.length + 2 * strokeWidth);
        int h = (int) (paint.getFontSpacing() + pad);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0) {
            return;
        }
        float half = strokeWidth / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float segment = rect.width() / texts.length;
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // The selected segment: the outline shape filled, clipped to that segment.
        canvas.save();
        canvas.clipRect(rect.left + segment * selectedIndex, rect.top,
                rect.left + segment * (selectedIndex + 1), rect.bottom);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        for (int i = 1; i < texts.length; i++) {
            canvas.drawLine(rect.left + segment * i, rect.top, rect.left + segment * i, rect.bottom, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float baseline = rect.centerY() - (paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < texts.length; i++) {
            paint.setColor(i == selectedIndex ? Color.WHITE : color);
            canvas.drawText(texts[i], rect.left + segment * (i + 0.5f), baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (texts.length == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * texts.length / getWidth());
            selectedIndex = Math.max(0, Math.min(texts.length - 1, index));
            invalidate();
            if (listener != null) {
                listener.onSegmentControlClick(selectedIndex);
            }
        }
        return true;
    }
}
