/*
 * Holds a set of TrainingKetItem entries with four Integer ids, each field behind a getter and
 * setter. All ids are boxed and may be null when unset.
 */
package com.ixlevex.hnm.model.ket;

import java.util.List;

public class TrainingKetEntry {
    Integer user_sentence_quiz_id;
    Integer sentence_quiz_id;
    Integer sentence_cid;
    Integer user_id;
    /**
     * getList returns this list itself, so a caller's changes to it show up here.
     */
    List<TrainingKetItem> list;

    public Integer getUser_sentence_quiz_id() {
        return user_sentence_quiz_id;
    }

    public void setUser_sentence_quiz_id(Integer user_sentence_quiz_id) {
        this.user_sentence_quiz_id = user_sentence_quiz_id;
    }

    public Integer getSentence_quiz_id() {
        return sentence_quiz_id;
    }

    public void setSentence_quiz_id(Integer sentence_quiz_id) {
        this.sentence_quiz_id = sentence_quiz_id;
    }

    public Integer getSentence_cid() {
        return sentence_cid;
    }

    public void setSentence_cid(Integer sentence_cid) {
        this.sentence_cid = sentence_cid;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public List<TrainingKetItem> getList() {
        return list;
    }

    public void setList(List<TrainingKetItem> list) {
        this.list = list;
    }
}
