/*
 * Shows the index screen: each DuduIndexEntry is a cell with an image and a title. When the image
 * path is not a full URL, the entry's own cover URL is used as its prefix. A tap on the image
 * picks the activity for the entry's type and starts it with the entry's book, subtitle, title,
 * show-index flag and cover URL as extras.
 */
package com.ixlevex.hnm.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.BooksHistoryActivity;
import com.ixlevex.hnm.BooksListActivity;
import com.ixlevex.hnm.GooseActivity;
import com.ixlevex.hnm.LevelBooksListActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.RecordsActivity;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.SquareImageView;
import com.ixlevex.hnm.model.server.DuduIndexEntry;

import java.util.List;

public class IndexListAdapter extends RecyclerView.Adapter<IndexListAdapter.ViewHolder> {
    private Context context;
    private List<DuduIndexEntry> mBookItemList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View entryView;
        SquareImageView entryImage;
        TextView entryName;

        public ViewHolder(View view) {
            super(view);
            entryView = view;
            entryImage = view.findViewById(R.id.book_image);
            entryName = view.findViewById(R.id.book_name);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is captured here for bind's image loading. Every holder is made here before it
        // is bound, so context is set by then.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.index_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.entryImage.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduIndexEntry entry = mBookItemList.get(position);
            Intent intent;
            // The type is compared ignoring case. "levels" opens LevelBooksListActivity, "goose"
            // opens GooseActivity, "history" BooksHistoryActivity, "records" RecordsActivity, and a
            // null or any other type opens BooksListActivity.
            if( entry.getType() != null && entry.getType().equalsIgnoreCase("levels")){
                intent = new Intent(parent.getContext(), LevelBooksListActivity.class);
            }else if( entry.getType() != null && entry.getType().equalsIgnoreCase("goose")){
                intent = new Intent(parent.getContext(), GooseActivity.class);
            }else if( entry.getType() != null && entry.getType().equalsIgnoreCase("history")){
                intent = new Intent(parent.getContext(), BooksHistoryActivity.class);
            }else if( entry.getType() != null && entry.getType().equalsIgnoreCase("records")){
                intent = new Intent(parent.getContext(), RecordsActivity.class);
            }else{
                intent = new Intent(parent.getContext(), BooksListActivity.class);
            }

                // The same five extras go to whichever activity was chosen, keyed by name.
                intent.putExtra("book", entry.getBook());
                intent.putExtra("subTitle", entry.getSubTitle());
                intent.putExtra("title", entry.getTitle());
                intent.putExtra("showIndex", entry.getShowIndex());
                intent.putExtra("coverUrl", entry.getCoverUrl());
            parent.getContext().startActivity(intent);

        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DuduIndexEntry entry = mBookItemList.get(position);
        String url = entry.getImg();
        // For example, cover URL "C/" and img "i.png" give "C/i.png", while an img that is already
        // a URL is used as is.
        if (!HQUtil.isUrl(url)) url = entry.getCoverUrl() + url;

        holder.entryImage.setUrl(url, this.context);

        holder.entryName.setText(entry.getTitle());
    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public IndexListAdapter(List<DuduIndexEntry> entries) {
        mBookItemList = entries;
    }
}
