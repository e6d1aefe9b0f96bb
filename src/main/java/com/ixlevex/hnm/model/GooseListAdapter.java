/*
 * Shows PageItem covers for a GooseActivity. Each cell loads its cover, with a prefix added when
 * the cover is not a full URL. The name label is hidden in every holder, so the numbered title
 * built in bind is set but not seen. A tap on a cover passes its current position to the
 * activity's openBook.
 */
package com.ixlevex.hnm.model;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.GooseActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.model.page.PageItem;

import java.util.List;

public class GooseListAdapter extends RecyclerView.Adapter<GooseListAdapter.ViewHolder> {
    private GooseActivity context;
    private List<PageItem> mBookItemList;
    private String baseUrl;
    private String coverUrl;
    private Boolean showIndex;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View bookView;
        HQImageView bookImage;
        TextView bookName;

        public ViewHolder(@NonNull View view) {
            super(view);
            bookView = view;
            bookImage = view.findViewById(R.id.book_image);
            bookName = view.findViewById(R.id.book_name);
            // Hidden once per holder, and bind never shows it again.
            bookName.setVisibility(View.GONE);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.goose_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.bookImage.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Only the position is passed, not the PageItem, and a row with no adapter position is
            // ignored above.
            context.openBook(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PageItem entry = mBookItemList.get(position);

        StringBuilder bookTitle = new StringBuilder();
        if (showIndex) {
            bookTitle.append(position + 1);
            bookTitle.append(". ");
        }
        Log.d("icon", bookTitle.toString());
        holder.bookName.setText(bookTitle.toString());



        String url = entry.getCover();
        // A cover that is not a URL gets coverUrl as its prefix when that has more than one
        // character, otherwise baseUrl. For example, baseUrl "B/" and cover "p1.jpg" give
        // "B/p1.jpg".
        if (!HQUtil.isUrl(url))
            if (coverUrl != null && coverUrl.length() > 1) {
                url = coverUrl + url;
            } else {
                url = baseUrl + url;
            }
        holder.bookImage.setUrl(url, this.context);

    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    /**
     * showIndex is unboxed in every bind, so it must not be null.
     */
    public GooseListAdapter(GooseActivity context, List<PageItem> bookItemList, String baseUrl, Boolean showIndex) {
        this.context = context;
        this.mBookItemList = bookItemList;
        this.baseUrl = baseUrl;
        this.showIndex = showIndex;
    }
}
