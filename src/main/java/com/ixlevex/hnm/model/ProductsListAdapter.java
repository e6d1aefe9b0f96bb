/*
 * Lists product names and opens a screen for the product when its row is tapped. The click handler
 * picks the target activity from the product's type string. It then attaches one shared set of
 * extras: the product JSON under "book", the subtitle, the title, the index flag and the cover
 * URL. A product whose type is null or unknown opens nothing. The context comes from the parent
 * view when holders are created, not from the constructor.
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

import com.ixlevex.hnm.BooksListActivity;
import com.ixlevex.hnm.GooseActivity;
import com.ixlevex.hnm.LevelBooksListActivity;
import com.ixlevex.hnm.PinduListActivity;
import com.ixlevex.hnm.QuickCheckGroupActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.TrainingActivity;
import com.ixlevex.hnm.model.server.DuduListEntry;
import com.ixlevex.hnm.model.server.DuduProductListEntry;

import java.util.List;

public class ProductsListAdapter extends RecyclerView.Adapter<ProductsListAdapter.ViewHolder> {

    private List<DuduProductListEntry> mBookItemList;
    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View productView;
        TextView productName;

        public ViewHolder(View view) {
            super(view);
            productView = view;
            productName = view.findViewById(R.id.book_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context stays null until the first holder is created. It is only used for inflation
        // here, while the click handler uses the parent's own context.
        this.context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
        ProductsListAdapter.ViewHolder holder = new ProductsListAdapter.ViewHolder(view);
        holder.productView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduProductListEntry product = mBookItemList.get(position);
            Intent intent;

            // Each branch checks for null before comparing. Types are matched against the
            // DuduListEntry constants ignoring case, and the first match wins. If nothing matches,
            // the handler returns before any extras are added, so the tap is ignored.
            if (product.getType()!=null && product.getType().equalsIgnoreCase(DuduListEntry.TYPE_LEVELS)){
                intent = new Intent(parent.getContext(), LevelBooksListActivity.class);

            } else if (product.getType()!=null && product.getType().equalsIgnoreCase(DuduListEntry.TYPE_GOOSE)){
                intent = new Intent(parent.getContext(), GooseActivity.class);

            } else if (product.getType()!=null && product.getType().equalsIgnoreCase(DuduListEntry.QUICK_CHECK_GROUP)){
                intent = new Intent(parent.getContext(), QuickCheckGroupActivity.class);
                // Only the quick-check-group screen gets the group id and product name, in
                // addition to the common extras below.
                intent.putExtra("qcgId", product.getQcgId());
                intent.putExtra("productName", product.getProductName());

            } else if (product.getType()!=null && product.getType().equalsIgnoreCase(DuduListEntry.TYPE_LIST)){
                intent = new Intent(parent.getContext(), BooksListActivity.class);

            } else if (product.getType()!=null && product.getType().equalsIgnoreCase(DuduListEntry.TYPE_PINDU_LIST)){
                intent = new Intent(parent.getContext(), PinduListActivity.class);

            } else if (product.getType()!=null && product.getType().equalsIgnoreCase(DuduListEntry.TYPE_TRAINNING)){
                intent = new Intent(parent.getContext(), TrainingActivity.class);

            } else {
                return;
            }

            intent.putExtra("book", product.getJson());
            intent.putExtra("subTitle", product.getSubTitle());
            // Uses the English part of the title object when there is one, and falls back to
            // getTitle2 otherwise.
            intent.putExtra("title", product.getTitle()!=null?product.getTitle().getEn():product.getTitle2());
            intent.putExtra("showIndex", product.getShowIndex());
            intent.putExtra("coverUrl", product.getCoverUrl());

            parent.getContext().startActivity(intent);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        DuduProductListEntry product = mBookItemList.get(position);

        holder.productName.setText(product.getProductName());
    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public ProductsListAdapter(List<DuduProductListEntry> mBookItemList) {
        this.mBookItemList = mBookItemList;
    }
}
