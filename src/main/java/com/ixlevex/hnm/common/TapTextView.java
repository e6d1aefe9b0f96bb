package com.ixlevex.hnm.common;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A word cell of the find-the-word grid (GaopinActivity stage 4); remembers whether it was already
 * tapped right.
 */
public class TapTextView extends AppCompatTextView {
    private boolean tapped = false;

    public TapTextView(Context context) {
        super(context);
    }

    public boolean isTapped() {
        return tapped;
    }

    public void setTapped(boolean tapped) {
        this.tapped = tapped;
    }
}
