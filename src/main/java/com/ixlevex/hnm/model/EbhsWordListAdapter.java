/*
 * Lists learned words from EbbinghausLog records. Each title is shown in black, or in red while
 * its hide error time is still ahead. A tap hands the tapped record to the hosting
 * LearnedActivity's showCard.
 */
package com.ixlevex.hnm.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.LearnedActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.dao.db.EbbinghausLog;

import java.util.Date;
import java.util.List;

public class EbhsWordListAdapter extends RecyclerView.Adapter<EbhsWordListAdapter.ViewHolder> {
    private Context context;
    private List<EbbinghausLog> words;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View wordView;
        TextView wordName;

        public ViewHolder(View view) {
            super(view);
            wordView = view;
            wordName = view.findViewById(R.id.book_name);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // The parent's context is cast to LearnedActivity. This adapter therefore works only in a
        // RecyclerView hosted by that activity; any other host fails the cast here.
        LearnedActivity activity = (LearnedActivity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.ebhs_word_item, parent, false);
        EbhsWordListAdapter.ViewHolder holder = new EbhsWordListAdapter.ViewHolder(view);
        holder.wordView.setOnClickListener(v -> {
            // The position is read at click time, so the tap maps to the record bound to this
            // holder now.
            int position = holder.getAdapterPosition();
            EbbinghausLog log = words.get(position);
            activity.showCard(log);
        });
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull EbhsWordListAdapter.ViewHolder holder, int position) {
        EbbinghausLog log = words.get(position);
        holder.wordName.setText(log.getMyTitle());
        Date hide_error_time = log.getHide_error_time();
        // The colour is reset to black first, since a recycled holder may still be red from
        // another word. A null hide error time keeps black. The colour is decided only at bind
        // time, so a word stays red after its time passes until it is bound again.
        holder.wordName.setTextColor(Color.BLACK);
        if (hide_error_time != null && hide_error_time.getTime() > new Date().getTime()) {
            holder.wordName.setTextColor(Color.RED);
        }
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public EbhsWordListAdapter(List<EbbinghausLog> words) {
        this.words = words;
    }
}
