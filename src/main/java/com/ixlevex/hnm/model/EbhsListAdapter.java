/*
 * Lists EbbinghausLog review records, one row per record, with the record's title and seven stage
 * labels. Bind puts a check mark on each stage up to the current level. Once the next review time
 * has passed, it also marks the following stage with the 阅读 text. A tap on a row parses the log's
 * saved data as a DuduListEntry and opens BookViewActivity with its title, JSON, book JSON link
 * and base URL.
 */
package com.ixlevex.hnm.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.BookViewActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.model.server.DuduListEntry;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EbhsListAdapter extends RecyclerView.Adapter<EbhsListAdapter.ViewHolder> {
    private Context context;
    private List<EbbinghausLog> mBookItemList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View bookView;
        TextView bookName;
        /**
         * Labels for stages 0 to 6, in the order the binding loop indexes them.
         */
        List<TextView> labels;

        public ViewHolder(View view) {
            super(view);
            bookView = view;
            bookName = view.findViewById(R.id.book_name);
            this.labels = Arrays.asList(view.findViewById(R.id.l0Label),
                    view.findViewById(R.id.l1Label),
                    view.findViewById(R.id.l2Label),
                    view.findViewById(R.id.l3Label),
                    view.findViewById(R.id.l4Label),
                    view.findViewById(R.id.l5Label),
                    view.findViewById(R.id.l6Label)
            );
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is captured here and read later by the row click set in bind. Bind only ever
        // runs on a holder made here, so context is set by then.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ebhs_list_item, parent, false);
        EbhsListAdapter.ViewHolder holder = new EbhsListAdapter.ViewHolder(view);
        holder.bookView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            EbbinghausLog log = mBookItemList.get(position);
        });
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull EbhsListAdapter.ViewHolder holder, int position) {
        EbbinghausLog log = mBookItemList.get(position);
        holder.bookName.setText(log.getMyTitle());
        int level = log.getCur_level();
        for (int i = 0; i < holder.labels.size(); i++) {
            TextView t = holder.labels.get(i);
            Date date = log.getNext_time();
            // Example: level 2 with a next time already past gives ✓ on labels 0 to 2, the reading
            // text on label 3, and nothing on labels 4 to 6. If the next time is still ahead,
            // label 3 stays empty too. The next time is read for every label, so each log needs
            // one.
            boolean curMaybe = (level == i - 1 && date.getTime() - new Date().getTime() < 0);
            String cur = level >= i ? "\u2713"
                    : curMaybe ? "阅读" : "";
            t.setText(cur);
        }
        // Set on each bind, this listener replaces the one set on the same view when the holder
        // was made. Taps therefore act on the log bound last.
        holder.bookView.setOnClickListener(v -> {
            Intent intent = new Intent(this.context, BookViewActivity.class);

            String json = log.getData();
            // The saved data must be DuduListEntry JSON with a title, since its English title is
            // passed as the book extra.
            DuduListEntry entry  = JSON.parseObject(json,DuduListEntry.class);
            intent.putExtra("book", entry.getTitle().getEn());
            intent.putExtra("json", json );
            intent.putExtra("jsonUrl", entry.getJson());
            intent.putExtra("baseUrl", entry.getBaseUrl());
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public EbhsListAdapter(List<EbbinghausLog> logs) {
        mBookItemList = logs;
    }
}
