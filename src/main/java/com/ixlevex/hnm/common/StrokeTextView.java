/*
 * Text view that, when a stroke width is set, first draws its text as a white outline with a
 * separate stroke paint, then draws the normal text over it. A companion TextView copies this
 * view's text, alignment, layout params, gravity, measurement and layout, but the drawing here
 * uses only the stroke paint.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {

    private TextView outlineTextView = null;
    private TextPaint strokePaint;

    private Context context;

    /**
     * Zero turns the outline off and leaves plain text drawing.
     */
    private float strokeWidth = 0.0f;

    private boolean alignCenter = false;


    public boolean isAlignCenter() {
        return alignCenter;
    }

    public void setAlignCenter(boolean alignCenter) {
        this.alignCenter = alignCenter;
    }

    public StrokeTextView(Context context) {
        super(context);
        this.context = context;
        outlineTextView = new TextView(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        outlineTextView = new TextView(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        outlineTextView = new TextView(context, attrs, defStyle);
    }

    public void setStrokeWidth(float w) {
        strokeWidth = w;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence c = outlineTextView.getText();
        // The companion is updated only when its text differs from this view's, and its alignment
        // is copied at the same time.
        if (c == null || !c.equals(getText())) {
            outlineTextView.setText(getText());
            outlineTextView.setTextAlignment(getTextAlignment());
            // 需要重新绘制
            postInvalidate();
        }
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The companion gets the same bounds this view receives, after being measured with the
        // same specs.
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        outlineTextView.setGravity(gravity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth == 0.0f) {
            super.onDraw(canvas);
            return;
        }
        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }
        TextPaint currentPaint = getPaint();
        strokePaint.setTextAlign(Paint.Align.LEFT);
        // 是否水平居中绘制描边
        boolean doubleDraw = alignCenter;
        // Size, flags and alpha are copied from the view's paint on every draw, so the outline
        // follows changes to the text style.
        strokePaint.setTextSize(currentPaint.getTextSize());
        strokePaint.setFlags(currentPaint.getFlags());
        strokePaint.setAlpha(currentPaint.getAlpha());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#FFFFFF"));
        strokePaint.setStrokeWidth(strokeWidth);
        String drawText = getText().toString();
        float x = 0f;
        // Without centering the outline starts at x 0; with it, e.g. a 300px view and 120px of
        // text give x = 90. drawText draws a single line and does not wrap.
        if (doubleDraw) {
            float length = strokePaint.measureText(drawText);
            x = (getWidth() - length) / 2;
        }
        canvas.drawText(drawText,
                x,
                getBaseline(),
                strokePaint);
        // The fill is drawn last, so it covers the inner half of the stroke and only the outer
        // half shows around the glyphs.
        super.onDraw(canvas);
    }


}
