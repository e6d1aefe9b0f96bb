/*
 * Holds a title, an answer_key string and a list of TrainingEntry items, each behind a getter and
 * setter. getList returns the stored list itself, not a copy.
 */
package com.ixlevex.hnm.model.ket;

import java.util.List;

public class TrainingData {

    String title;
    String answer_key;
    List<TrainingEntry> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer_key() {
        return answer_key;
    }

    public void setAnswer_key(String answer_key) {
        this.answer_key = answer_key;
    }

    public List<TrainingEntry> getList() {
        return list;
    }

    public void setList(List<TrainingEntry> list) {
        this.list = list;
    }
}
