package com.ixlevex.hnm.model.quiz;

import java.util.List;

/**
 * A word quiz, {"data":[QuizEntry]}. The list is null, not empty, when data is absent.
 */
public class QuizData {
    List<QuizEntry> data;

    public List<QuizEntry> getData() {
        return data;
    }

    public void setData(List<QuizEntry> data) {
        this.data = data;
    }
}
