/*
 * Shows training entries in a RecyclerView, one row per entry, with the title numbered from one
 * and up to six result icons. Rows are bound from the list given to the constructor. Per-row
 * results come from the activity's getStats() map, keyed by sentence_quiz_id. A tap on the row
 * passes the entry to the activity's openBook, and a tap on the button passes it to openWords. The
 * list is held by reference, so a caller that changes it must notify the adapter before rows are
 * bound again.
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
import com.ixlevex.hnm.TrainingActivity;
import com.ixlevex.hnm.model.ket.TrainingEntry;

import java.util.List;
import java.util.Map;

public class TrainingsListAdapter extends RecyclerView.Adapter<TrainingsListAdapter.ViewHolder> {

    /**
     * Activity that supplies the inflater context and the stats map, and receives both click
     * callbacks.
     */
    private TrainingActivity context;

    /**
     * Entries in display order; adapter position i is index i here. This is the caller's own list,
     * not a copy.
     */
    private List<TrainingEntry> mBookItemList;

    /**
     * Caches each row's views once, so binding never repeats findViewById. Each of the six
     * ImageViews shows the result under one stats key of the same name.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView trainingName;

        /**
         * Root view of the row; a click on it opens the entry through openBook.
         */
        View trainingView;
        ImageView item_card;

        ImageView item_word0;

        ImageView item_word1;

        ImageView item_quiz2;

        ImageView item_quiz;

        ImageView item_alpha;

        /**
         * Row button; a click on it passes the entry to openWords.
         */
        Button words;

        public ViewHolder(View view) {
            super(view);

            trainingView = view;

            trainingName = view.findViewById(R.id.book_name);

            item_card = view.findViewById(R.id.item_card);
            item_word0 = view.findViewById(R.id.item_word0);
            item_word1 = view.findViewById(R.id.item_word1);
            item_quiz2 = view.findViewById(R.id.item_quiz2);
            item_quiz = view.findViewById(R.id.item_quiz);
            item_alpha = view.findViewById(R.id.item_alpha);

            words = view.findViewById(R.id.button);
        }
    }

    /**
     * Listeners are attached once per holder, not per bind. They look up the entry from the
     * holder's adapter position at click time, so a recycled holder acts on whatever entry it
     * currently shows. A tap while the holder has no position (list being updated) is ignored.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. Passing
        // true would attach it twice.
        View view = LayoutInflater.from(context).inflate(R.layout.training_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.trainingView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            TrainingEntry training = mBookItemList.get(position);
            context.openBook(training);
        });
        holder.words.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            TrainingEntry training = mBookItemList.get(position);
            context.openWords(training);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrainingEntry training = mBookItemList.get(position);
        // The result icons come from the stats entry for this sentence_quiz_id. If the map has no
        // entry for it, stat is null and every icon stays hidden.
        Map<String,Integer> stat = context.getStats().get(training.getSentence_quiz_id());
        // Every icon is hidden first because a recycled holder still shows the previous row's
        // icons. Without this, a key missing here would keep a stale mark. INVISIBLE rather than
        // GONE keeps each icon's slot, so the remaining icons don't shift.
        holder.item_card.setVisibility(View.INVISIBLE);
        holder.item_word0.setVisibility(View.INVISIBLE);
        holder.item_word1.setVisibility(View.INVISIBLE);
        holder.item_quiz2.setVisibility(View.INVISIBLE);
        holder.item_quiz.setVisibility(View.INVISIBLE);
        holder.item_alpha.setVisibility(View.INVISIBLE);

        if (stat!=null) {
            // Every key follows one rule: a value of 1 shows qa_right, any other value (0, 2, -1)
            // shows qa_wrong, and a missing key leaves the icon hidden.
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

        // Position 0 with title "Unit A" shows "1. Unit A". The number comes from the adapter
        // position, not show_index, so rows renumber when the list changes.
        holder.trainingName.setText((position + 1) + ". " + training.getQuiz_title());
    }

    @Override
    public int getItemCount() {
        // Reads the shared list each time, so its current size decides how many rows exist. A null
        // list throws here.
        return mBookItemList.size();
    }

    /**
     * Both arguments are stored as given, and the list is not copied.
     */
    public TrainingsListAdapter(TrainingActivity context, List<TrainingEntry> trainings) {
        this.context = context;
        mBookItemList = trainings;
    }

}
