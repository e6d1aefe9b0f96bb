/*
 * Text view that shrinks its text size until one line of text fits the view's width, after taking
 * off padding, compound drawable padding and the widths of all compound drawables. Fitting runs
 * after each draw and starts from the current size, so it only shrinks and never grows back when
 * the text gets shorter.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SingleLineZoomTextView extends AppCompatTextView {
    private Paint mPaint;
    private float mTextSize;

    public SingleLineZoomTextView(Context context) {
        super(context);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineZoomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void refitText(String text, int textWidth) {
        if (textWidth > 0) {
            mTextSize = getTextSize();
            // A copy of the view's paint is used for measuring, so the trial sizes leave the paint
            // the view draws with unchanged.
            mPaint = new Paint();
            mPaint.set(this.getPaint());
            Drawable[] drawables = this.getCompoundDrawables();
            int totalDrawerWidth = 0;
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    totalDrawerWidth += drawables[i].getBounds().width();
                }
            }

            int available = (textWidth - this.getPaddingLeft()
                    - this.getPaddingRight() - this.getCompoundDrawablePadding() - totalDrawerWidth);

            for (float textLength = this.getTextLength(mTextSize, text); textLength > available && mTextSize > 0; textLength = this
                    .getTextLength(mTextSize, text)) {
                // Steps down one pixel at a time; for example, 40px text stops at the first size
                // whose width fits, or at 0px when there is no room at all.
                this.mPaint.setTextSize(--mTextSize);
            }

            // The fitted size becomes the view's own size, so the next refit starts from it and
            // its loop ends at once while the text stays the same.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }

    }

    private float getTextLength(float textSize, String text) {
        mPaint.setTextSize(textSize);
        return mPaint.measureText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.refitText(this.getText().toString(), this.getWidth());
    }
}
