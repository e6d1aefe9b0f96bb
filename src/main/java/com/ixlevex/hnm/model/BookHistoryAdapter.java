/*
 * Shows reading history as a sectioned list. Each DuduHistory is one section, headed by its date
 * text, and its items are the BookViewLog entries it holds. On every item bind, the log's saved
 * JSON is parsed into a DuduListEntrySaved, which supplies the cover, base URL, level and book
 * JSON link. The cover is drawn, the level label is set, and a tap on the cover opens
 * BookViewActivity. Sections have no footers.
 */
package com.ixlevex.hnm.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.BookViewActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.SquareImageView;
import com.ixlevex.hnm.common.StrokeTextView;
import com.ixlevex.hnm.common.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.ixlevex.hnm.dao.db.BookViewLog;
import com.ixlevex.hnm.model.server.DuduHistory;
import com.ixlevex.hnm.model.server.DuduListEntrySaved;

import java.util.List;

public class BookHistoryAdapter extends SectionedRecyclerViewAdapter {
    /**
     * Sections in display order, kept by reference. Section indexes passed in by the base adapter
     * index straight into this list.
     */
    List<DuduHistory> data;
    Context context;

    public BookHistoryAdapter(List<DuduHistory> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    protected int getSectionCount() {
        return data.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A section's item count is the size of that history's log list. A section with three logs
        // gives item positions 0 to 2 to onBindItemViewHolder.
        return data.get(section).getList().size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_header, parent, false);
        // The header reuses BookListAdapter.ViewHolder only to carry the inflated view. Binding
        // looks up title_text on itemView directly instead of using its fields.
        return new BookListAdapter.ViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // hasFooterInSection returns false for every section, so footer creation gives no holder
        // and footer binding does nothing.
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        TextView textView = holder.itemView.findViewById(R.id.title_text);
        textView.setText(data.get(section).getMyDate());
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        ViewHolder h  = (ViewHolder)holder;
        BookViewLog log  = data.get(section).getList().get(position);
        // The log's JSON is parsed afresh on each bind rather than cached, so a recycled holder
        // always shows the entry now at this section and position.
        DuduListEntrySaved entry = JSON.parseObject(log.getJson(),DuduListEntrySaved.class);
        TextView textView = holder.itemView.findViewById(R.id.book_name);
        textView.setText(log.getBook());

        SquareImageView img = holder.itemView.findViewById(R.id.book_image);
        String url = entry.getCover();
        // A cover that is not already a URL is treated as relative and prefixed with the entry's
        // base URL. For example, base "B/" and cover "c.png" give "B/c.png".
        if( !HQUtil.isUrl(url) ) url = entry.getBaseUrl() + entry.getCover();
        img.setUrl(url, this.context);

        // Tapping reopens the book with the saved JSON passed on unchanged, plus its book JSON (only
        // list entries carry jsonUrl; the viewer makes a relative json absolute with baseUrl) and
        // base URL.
        h.bookImage.setOnClickListener(v -> {
            Intent intent = new Intent(context, BookViewActivity.class);
            intent.putExtra("json", log.getJson());
            intent.putExtra("jsonUrl", entry.getJson());
            intent.putExtra("baseUrl", entry.getBaseUrl());
            context.startActivity(intent);

        });

        h.levelName.setText(entry.getLevel());
        // The level text is drawn with a stroke of width 1, applied on each bind together with the
        // text.
        h.levelName.setStrokeWidth(1);

    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    /**
     * Caches the item's image and level views once per holder. Binding takes the name and cover
     * views from itemView instead.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View bookView;
        HQImageView bookImage;
        TextView bookName;
        StrokeTextView levelName;

        public ViewHolder(View view) {
            super(view);
            bookView = view;
            bookImage = view.findViewById(R.id.book_image);
            bookName = view.findViewById(R.id.book_name);
            levelName = view.findViewById(R.id.textViewLevel);
        }
    }

}
