/*
 * Shows training words in a RecyclerView, one row per word, with the word text and up to six
 * result icons. Rows are bound from the list given to the constructor. Results come from the
 * activity's getStats() map, keyed by the word string itself. Unlike the entries list, rows carry
 * no number. The list is held by reference, so changes to it need an adapter notification before
 * the next bind.
 */
package com.ixlevex.hnm.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.R;
import com.ixlevex.hnm.TrainingWordsActivity;
import com.ixlevex.hnm.model.ket.TrainingWord;

import java.util.List;
import java.util.Map;

public class TrainingsWordListAdapter extends RecyclerView.Adapter<TrainingsWordListAdapter.ViewHolder> {

    /**
     * Activity that supplies the inflater context and the per-word stats map.
     */
    private TrainingWordsActivity context;

    /**
     * Words in display order; position i is index i. This is the caller's list, not a copy.
     */
    private List<TrainingWord> mBookItemList;

    /**
     * Caches the row's views once per holder. Each of the six ImageViews maps to the stats key of
     * the same name.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView wordName;

        View wordView;
        ImageView item_card;

        ImageView item_word0;

        ImageView item_word1;

        ImageView item_quiz2;

        ImageView item_quiz;

        ImageView item_alpha;

        Button words;

        public ViewHolder(View view) {
            super(view);

            wordView = view;

            wordName = view.findViewById(R.id.book_name);

            item_card = view.findViewById(R.id.item_card);
            item_word0 = view.findViewById(R.id.item_word0);
            item_word1 = view.findViewById(R.id.item_word1);
            item_quiz2 = view.findViewById(R.id.item_quiz2);
            item_quiz = view.findViewById(R.id.item_quiz);
            item_alpha = view.findViewById(R.id.item_alpha);

            words = view.findViewById(R.id.button);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.training_words_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrainingWord word = mBookItemList.get(position);
        // Stats are looked up by the word text. Two entries with the same word therefore show the
        // same icons, and no match leaves stat null.
        Map<String,Integer> stat = context.getStats().get(word.getWord());
        // All icons are reset to hidden so a recycled holder drops the marks of the word it showed
        // before. INVISIBLE keeps the icons aligned across rows.
        holder.item_card.setVisibility(View.INVISIBLE);
        holder.item_word0.setVisibility(View.INVISIBLE);
        holder.item_word1.setVisibility(View.INVISIBLE);
        holder.item_quiz2.setVisibility(View.INVISIBLE);
        holder.item_quiz.setVisibility(View.INVISIBLE);
        holder.item_alpha.setVisibility(View.INVISIBLE);

        if (stat!=null) {
            // Every key follows one rule: 1 shows qa_right, any other value shows qa_wrong, and an
            // absent key keeps the icon hidden.
            Integer card = stat.get("card");
            if (card != null) {
                holder.item_card.setVisibility(View.VISIBLE);
                holder.item_card.setImageResource(card == 1 ? R.drawable.qa_right : R.drawable.qa_wrong);
            }
            Integer word0 = stat.get("word0");
            if (word0 != null) {
                holder.item_word0.setVisibility(View.VISIBLE);
                holder.item_word0.setImageResource(word0 == 1 ? R.drawable.qa_right : R.drawable.qa_wrong);
            }
            Integer word1 = stat.get("word1");
            if (word1 != null) {
                holder.item_word1.setVisibility(View.VISIBLE);
                holder.item_word1.setImageResource(word1 == 1 ? R.drawable.qa_right : R.drawable.qa_wrong);
            }
            Integer quiz2 = stat.get("quiz2");
            if (quiz2 != null) {
                holder.item_quiz2.setVisibility(View.VISIBLE);
                holder.item_quiz2.setImageResource(quiz2 == 1 ? R.drawable.qa_right : R.drawable.qa_wrong);
            }
            Integer quiz = stat.get("quiz");
            if (quiz != null) {
                holder.item_quiz.setVisibility(View.VISIBLE);
                holder.item_quiz.setImageResource(quiz == 1 ? R.drawable.qa_right : R.drawable.qa_wrong);
            }
            Integer alpha = stat.get("alpha");
            if (alpha != null) {
                holder.item_alpha.setVisibility(View.VISIBLE);
                holder.item_alpha.setImageResource(alpha == 1 ? R.drawable.qa_right : R.drawable.qa_wrong);
            }
        }

        // Shows the bare word, with no position prefix.
        holder.wordName.setText(word.getWord());
    }

    @Override
    public int getItemCount() {
        // The list's current size decides the row count, and a null list throws here.
        return mBookItemList.size();
    }

    /**
     * Stores both arguments without copying the list.
     */
    public TrainingsWordListAdapter(TrainingWordsActivity context, List<TrainingWord> words) {
        this.context = context;
        mBookItemList = words;
    }

}
