/*
 * Shows a list of books where each row has a title and six activity buttons. Each button's look
 * reflects the host screen's progress stats for that book. Every click is passed back to the
 * PinduListActivity given to the constructor, which opens the picture book, cards, practice or one
 * of three quiz levels. The host also supplies the inflater, the drawables and the stats, so it
 * must be set before RecyclerView asks for any holder. The title font is read from assets once and
 * shared by all rows.
 */
package com.ixlevex.hnm.model;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.PinduListActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.common.PageUtil;
import com.ixlevex.hnm.model.server.DuduRazListEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PinduListAdapter extends RecyclerView.Adapter<PinduListAdapter.ViewHolder> {

    private List<DuduRazListEntry> mBookItemList;
    /**
     * The host screen serves as the inflation context, the drawable source, the stats provider and
     * the target for every button click.
     */
    private PinduListActivity context;
    private Boolean showIndex;
    /**
     * Loaded once in the constructor and reused on every bind, so the font asset is not reopened
     * for each row.
     */
    Typeface typeface ;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View bookView;
        TextView bookName;
        Button btnHuiben, btnCard, btnPractice, btnPindu0, btnPindu1, btnPindu2;


        public ViewHolder(View view) {
            super(view);
            bookView = view;
            bookName = view.findViewById(R.id.book_name);
            btnHuiben = view.findViewById(R.id.btn0);
            btnCard = view.findViewById(R.id.btn1);
            btnPractice = view.findViewById(R.id.btn2);
            btnPindu0 = view.findViewById(R.id.btn3);
            btnPindu1 = view.findViewById(R.id.btn4);
            btnPindu2 = view.findViewById(R.id.btn5);
        }
    }



    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.pindu_list_item, parent, false);
        PinduListAdapter.ViewHolder holder = new PinduListAdapter.ViewHolder(view);

        // Each listener reads the holder's adapter position at click time, not when the holder is
        // created, because one holder is rebound to many rows. The six listeners differ only in
        // the host method they call and, for the quiz buttons, the level 0, 1 or 2 they pass.
        holder.bookName.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openHuiben(book);
        });
        holder.btnHuiben.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openHuiben(book);
        });
        holder.btnCard.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openCard(book);
        });
        holder.btnPractice.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openPractice(book);
        });
        holder.btnPindu0.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openPinduQuiz(book, 0);
        });
        holder.btnPindu1.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openPinduQuiz(book, 1);
        });
        holder.btnPindu2.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            DuduRazListEntry book = mBookItemList.get(position);
            context.openPinduQuiz(book, 2);
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        DuduRazListEntry book = mBookItemList.get(position);
        Set<String> entryTypes;
        // Stats are keyed by the book's huiben id. The inner map's keys name the activities
        // already done for that book, and its values are not read here. With no entry the set is
        // empty, so every button shows state_btn_u.
        Map<String, Integer> entry = context.getStats().get(book.getHuibenId());
        if (entry == null){
            entryTypes = new HashSet<String>();
        } else {
            entryTypes = entry.keySet();
        }

        // Each button shows state_btn_y when its own key is present. For example, stats holding
        // only "card" and "pindu1" mark exactly those two buttons and leave the other four as
        // state_btn_u.
        holder.btnHuiben.setForeground(context.getDrawable(entryTypes.contains("huiben") ? R.drawable.state_btn_y : R.drawable.state_btn_u));
        holder.btnCard.setForeground(context.getDrawable(entryTypes.contains("card") ? R.drawable.state_btn_y : R.drawable.state_btn_u));
        holder.btnPractice.setForeground(context.getDrawable(entryTypes.contains("practice") ? R.drawable.state_btn_y : R.drawable.state_btn_u));
        holder.btnPindu0.setForeground(context.getDrawable(entryTypes.contains("pindu0") ? R.drawable.state_btn_y : R.drawable.state_btn_u));
        holder.btnPindu1.setForeground(context.getDrawable(entryTypes.contains("pindu1") ? R.drawable.state_btn_y : R.drawable.state_btn_u));
        holder.btnPindu2.setForeground(context.getDrawable(entryTypes.contains("pindu2") ? R.drawable.state_btn_y : R.drawable.state_btn_u));

        StringBuilder sb = new StringBuilder();

        // showIndex is unboxed here, so the constructor must get a non-null value. Positions start
        // at zero, so the first row reads "1. " followed by its English title.
        if (showIndex){
            sb.append((position+1)+". ");
        }
        sb.append(book.getTitle().getEn());

        Log.d("icon", sb.toString());

        holder.bookName.setText(sb.toString());
        // Font, colour and size are set again on every bind, so a recycled row never keeps another
        // row's styling. setTextSize(24) is in sp.
        holder.bookName.setTypeface(typeface);

        holder.bookName.setTextColor(PageUtil.colorFromString("6731D9"));

        holder.bookName.setTextSize(24);
    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public PinduListAdapter(PinduListActivity context, List<DuduRazListEntry> mBookItemList, Boolean showIndex) {
        this.context = context;
        this.mBookItemList = mBookItemList;
        this.showIndex = showIndex;
        this.typeface = Typeface.createFromAsset(context.getAssets(),"LexendDeca-Bold.ttf");
    }
}
