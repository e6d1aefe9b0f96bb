/*
 * Lists quick checks by name, each with a row of small icons for the answers logged for it.
 * Tapping a name opens QuestionActivity for that check's id. Binding reads the answer log from
 * QuestionAnswerLog on every call and rebuilds the icon row. The context used for icons is the one
 * captured when holders are created, which always happens before any bind.
 */
package com.ixlevex.hnm.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.QuestionActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.db.QuestionAnswerLog;
import com.ixlevex.hnm.model.question.QuizQuickCheck;

import java.util.List;

public class QuickCheckListAdapter extends RecyclerView.Adapter<QuickCheckListAdapter.ViewHolder> {

    private List<QuizQuickCheck> mBookItemList;
    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View checkView;
        TextView checkName;
        LinearLayout answers;

        public ViewHolder(View view) {
            super(view);
            checkView = view;
            checkName = view.findViewById(R.id.book_name);
            answers = view.findViewById(R.id.answers) ;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.question_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // The position is read at click time because holders are recycled, and only the check id
        // is passed to the question screen.
        holder.checkName.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            QuizQuickCheck quickCheck = mBookItemList.get(position);
            Intent intent = new Intent(parent.getContext(), QuestionActivity.class);
            intent.putExtra("quick_check_id", quickCheck.getQuick_check_id());
            parent.getContext().startActivity(intent);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        QuizQuickCheck quickCheck = mBookItemList.get(position);

        holder.checkName.setText(quickCheck.getQuick_check());

        // The log gives one value per logged answer. A value of 0 shows the wrong icon and any
        // other value the right icon, so [1, 0, 1] shows right, wrong, right.
        List<Integer> ok = QuestionAnswerLog.stats(quickCheck.getQuick_check_id());
        System.out.println(ok.toString());
        // Recycled holders still hold the previous row's icons, so without clearing they would
        // pile up.
        holder.answers.removeAllViews();
        for (Integer i:ok) {
            ImageView img = new ImageView(context);
            img.setImageDrawable(context.getDrawable(i==0?R.drawable.qa_wrong:R.drawable.qa_right));
            // Each icon is a square whose side comes from HQUtil.dip2px(context, 30). The 6 passed
            // to setMarginStart is in pixels.
            int width = HQUtil.dip2px(context, 30), height = width;
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
            param.setMarginStart(6);
            img.setLayoutParams(param);
            holder.answers.addView(img);

        }

    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public QuickCheckListAdapter(List<QuizQuickCheck> mBookItemList) {
        this.mBookItemList = mBookItemList;
    }
}
