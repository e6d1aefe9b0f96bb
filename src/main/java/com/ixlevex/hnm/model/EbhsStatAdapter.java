/*
 * Shows rows of precomputed statistics in the same item layout as the review list. Each row is a
 * map whose "title" key fills the name and whose keys "l0" to "l6" fill the seven stage labels. A
 * missing key leaves its label empty. Rows are shown as given, with no sorting or formatting here.
 */
package com.ixlevex.hnm.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EbhsStatAdapter extends RecyclerView.Adapter<EbhsStatAdapter.ViewHolder> {
    private Context context;
    /**
     * Rows are kept by reference from the constructor, and the item count is their number.
     */
    private List<Map<String, String>> mBookItemList;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView rowTitle;
        /**
         * Seven labels, indexed 0 to 6 to match the map keys built in bind.
         */
        List<TextView> labels;

        public ViewHolder(View view) {
            super(view);
            rowView = view;
            rowTitle = view.findViewById(R.id.book_name);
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
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.ebhs_list_item, parent, false);
        EbhsStatAdapter.ViewHolder holder = new EbhsStatAdapter.ViewHolder(view);
        holder.rowView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            Map<String, String> row = mBookItemList.get(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EbhsStatAdapter.ViewHolder holder, int position) {
        Map<String, String> log = mBookItemList.get(position);
        holder.rowTitle.setText(log.get("title"));
        for (int i = 0; i < holder.labels.size(); i++) {
            // The key is built from the label index, so label 3 reads "l3". A null value becomes
            // empty text, which also clears text left on a recycled row.
            String val = log.get("l" + i);
            TextView t = holder.labels.get(i);
            t.setText(val==null ? "" : val);
        }

    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public EbhsStatAdapter(List<Map<String, String>> rows) {
        mBookItemList = rows;
    }
}
