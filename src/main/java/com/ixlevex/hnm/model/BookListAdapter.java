/*
 * Binds DuduListEntry items into the book list of a BooksListActivity. Each row shows the title
 * (optionally numbered), the cover, a lock for pro-only books when the user is not pro, the level,
 * and a bookmark with a read count. Read counts come from a map of huiben id to count, taken from
 * EbbinghausLog when the adapter is built and again on reloadIds. A tap on a cover passes the
 * entry at the tapped position to the activity's openBook.
 */
package com.ixlevex.hnm.model;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.BooksListActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.StrokeTextView;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.model.server.DuduListEntry;

import java.util.List;
import java.util.Map;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.ViewHolder> {
    private BooksListActivity context;
    private List<DuduListEntry> mBookItemList;
    private String coverUrl;

    /**
     * Maps huiben id to read count. A row shows its bookmark and number only when its entry's id
     * is a key here.
     */
    private Map<Integer,Integer> readIds;
    /**
     * Unboxed in every bind, so it must not be null.
     */
    private Boolean showIndex;

    /**
     * Replaces the read-count map. Nothing here notifies the adapter, so rows keep their old
     * counts until they are bound again.
     */
    public void reloadIds(){
        this.readIds     = EbbinghausLog.IdsCountForHuiben();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View bookView;
        HQImageView bookImage;
        TextView bookName;
        TextView bookNum;

        ImageView downImage;
        ImageView lockImage;
        StrokeTextView levelName;
        HQImageView bookmark;

        public ViewHolder(View view) {
            super(view);
            bookView = view;
            bookImage = view.findViewById(R.id.book_image);
            bookName = view.findViewById(R.id.book_name);
            downImage=view.findViewById(R.id.book_download);
            lockImage=view.findViewById(R.id.book_pro);
            levelName = view.findViewById(R.id.textViewLevel);
            bookmark=view.findViewById(R.id.book_read);
            bookNum=view.findViewById(R.id.book_num);

        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.books_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // Both icons start hidden. Bind then sets the lock per entry and keeps the download icon
        // hidden.
        holder.lockImage.setVisibility(View.INVISIBLE);
        holder.downImage.setVisibility(View.INVISIBLE);

        holder.bookImage.setOnClickListener(v -> {
            // The position is read at click time, not bind time, so the tapped row maps to the
            // current item even after the list shifts. A row being removed or rebound has none.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            DuduListEntry entry = mBookItemList.get(position);
            context.openBook(entry);
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DuduListEntry entry = mBookItemList.get(position);

        StringBuilder bookTitle = new StringBuilder();
        // With showIndex on, the prefix is the 1-based position. Position 0 gives "1. " followed
        // by the English title.
        if (showIndex) {
            bookTitle.append(position + 1);
            bookTitle.append(". ");
        }
        bookTitle.append(entry.getTitle().getEn());
        Log.d("icon", bookTitle.toString());
        holder.bookName.setText(bookTitle.toString());

        Boolean isPro = DuduConfig.isPro(this.context);
        // A missing needPro counts as false, so such a book is never locked.
        Boolean needPro = entry.getNeedPro() == null ? false : entry.getNeedPro();

        // The lock shows only for a pro-only book when the user is not pro. Every other case hides
        // it, which also clears a lock left on a recycled holder.
        if (isPro || !needPro) {
            holder.lockImage.setVisibility(View.INVISIBLE);
        } else {
            holder.lockImage.setVisibility(View.VISIBLE);

        }

        holder.downImage.setVisibility(View.INVISIBLE);

        String url = entry.getCover();
        // Only a cover that is not already a URL is rewritten; the else pairs with the inner if.
        // The constructor's coverUrl is the prefix when it has more than one character, otherwise
        // the entry's base URL. For example, coverUrl "C/" and cover "a.jpg" give "C/a.jpg".
        if (!HQUtil.isUrl(url))
        if (coverUrl != null && coverUrl.length() > 1) {
            url = coverUrl + url;
        } else {
            url = entry.getBaseUrl() + entry.getCover();
        }

        holder.bookImage.setUrl(url, this.context);
        holder.bookImage.setCornerRadius(10);
        holder.bookImage.setBorderWidth(1);
        holder.bookImage.setBorderColor(Color.WHITE);

        holder.levelName.setText(entry.getLevel());
        holder.levelName.setStrokeWidth(1);

        // Bookmark and count are reset first because holders are recycled. An entry with read
        // count 3 then shows the bookmark and "3"; an unread entry stays blank.
        holder.bookmark.setVisibility(View.INVISIBLE);
        holder.bookNum.setText("");
        if( this.readIds.keySet().contains(entry.getHuibenId())) {
            holder.bookmark.setVisibility(View.VISIBLE);
            holder.bookNum.setText(String.valueOf(this.readIds.get(entry.getHuibenId())));
        }
    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    /**
     * The activity serves both as the inflater context and as the target of openBook. coverUrl may
     * be null, in which case each entry's base URL is used.
     */
    public BookListAdapter(BooksListActivity context, List<DuduListEntry> bookItemList, String coverUrl, Boolean showIndex) {
        this.context  = context;
        this.mBookItemList = bookItemList;
        this.coverUrl = coverUrl;
        this.readIds     = EbbinghausLog.IdsCountForHuiben();
        this.showIndex = showIndex;
    }
}
