/*
 * Holds one section-header row and writes a title into the TextView it finds by id when
 * constructed.
 */
package com.ixlevex.hnm.common.sectionedrecyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    protected TextView titleText = null;

    public HeaderViewHolder(View itemView, @IdRes int titleTextId) {
        super(itemView);
        // The TextView is looked up once here, so each later render skips the view search.
        titleText = itemView.findViewById(titleTextId);
    }

    public void render(String title) {
        this.titleText.setText(title);
    }
}
