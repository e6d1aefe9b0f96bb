/*
 * Lists books by English title, with an optional number in front and a read-count badge. Tapping a
 * title calls openBook on the RazListActivity host. The counts map comes from EbbinghausLog when
 * the adapter is built and again on reloadIds, and each bind looks up the book's huiben id in it.
 */
package com.ixlevex.hnm.model;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.R;
import com.ixlevex.hnm.RazListActivity;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.model.server.DuduRazListEntry;

import java.util.List;
import java.util.Map;

public class RazListAdapter extends RecyclerView.Adapter<RazListAdapter.ViewHolder> {

    private List<DuduRazListEntry> mBookItemList;
    private RazListActivity context;
    /**
     * Maps a huiben id to its count from EbbinghausLog.IdsCountForHuiben. Books with no key show
     * no badge.
     */
    private Map<Integer,Integer> readIds;
    private Boolean showIndex;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View bookView;
        TextView bookName;
        TextView bookNum;

        public ViewHolder(View view) {
            super(view);
            bookView = view;
            bookName = view.findViewById(R.id.book_name);
            bookNum = view.findViewById(R.id.book_times);
        }
    }

    /**
     * Replaces the map but does not notify the adapter, so badges change only when rows are bound
     * again.
     */
    public void reloadIds(){
        readIds = EbbinghausLog.IdsCountForHuiben();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.raz_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        holder.bookName.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openBook(book);
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        DuduRazListEntry book = mBookItemList.get(position);

        StringBuilder sb = new StringBuilder();

        // Numbering is on if either the adapter flag or the entry's own flag is true. A null entry
        // flag counts as false.
        if (showIndex || (book.getShowIndex()!=null && book.getShowIndex())){
            sb.append((position+1)+". ");
        }
        sb.append(book.getTitle().getEn());

        Log.d("icon", sb.toString());

        holder.bookName.setText(sb.toString());

        // A count of 3 shows "3". INVISIBLE, unlike GONE, keeps the badge's space, so rows without
        // a count stay the same width.
        if (readIds.keySet().contains(book.getHuibenId())) {
            holder.bookNum.setText(String.valueOf(readIds.get(book.getHuibenId())));
            holder.bookNum.setVisibility(View.VISIBLE);
        } else {
            holder.bookNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public RazListAdapter(RazListActivity context, List<DuduRazListEntry> mBookItemList, Boolean showIndex) {
        this.context = context;
        this.mBookItemList = mBookItemList;
        this.readIds = EbbinghausLog.IdsCountForHuiben();
        this.showIndex = showIndex;
    }
}
