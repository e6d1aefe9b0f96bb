// Stand-in for the NumberPicker widget library (com.travijuu.numberpicker), which no registry serves.
// Only what the app uses: min, max and value from XML, setValue and setValueChangedListener. Shows
// "-", the value and "+"; a tap steps the value by 1 within min and max and tells the listener.
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevex.hnm.R;
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;

/**
 * Lays out a minus button, the value text and a plus button in a row. A tap steps the value by one
 * and calls the listener only if the result stays within min and max, while setValue neither
 * checks the range nor notifies.
 */
public class NumberPicker extends LinearLayout {
    private final int min;
    private final int max;
    private final TextView display;
    private int value;
    private ValueChangedListener valueChangedListener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        min = a.getInteger(R.styleable.NumberPicker_min, 0);
        max = a.getInteger(R.styleable.NumberPicker_max, 999999);
        int start = a.getInteger(R.styleable.NumberPicker_value, 1);
        a.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> changeValueBy(-1, ActionEnum.DECREMENT));
        display = new TextView(context);
        display.setGravity(Gravity.CENTER);
        display.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> changeValueBy(1, ActionEnum.INCREMENT));
        addView(minus);
        addView(display);
        addView(plus);
        setValue(start);
    }

    public void setValue(int value) {
        this.value = value;
        display.setText(String.valueOf(value));
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    private void changeValueBy(int unit, ActionEnum action) {
        int newValue = value + unit;
        if (newValue < min || newValue > max) {
            return;
        }
        setValue(newValue);
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(newValue, action);
        }
    }
}
