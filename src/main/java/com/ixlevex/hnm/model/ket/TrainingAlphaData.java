/*
 * Holds the data for an alpha training: a word list, two base URL strings and five Integer ids,
 * each behind a getter and setter. Every field is boxed, so any of them may be null when unset.
 * Callers must check before unboxing, or the unboxing throws. getWords returns the stored list
 * itself, so a change through it changes this object.
 */
package com.ixlevex.hnm.model.ket;

import java.util.List;

public class TrainingAlphaData {
    List<TrainingWord> words;
    /**
     * Both base URLs are stored as given; nothing here joins them to a file name.
     */
    String baseImgUrl;
    String baseAudioUrl;
    /**
     * usqid and user_sentence_quiz_id are separate fields, and nothing here keeps their values in
     * step.
     */
    Integer usqid;
    Integer quiz_style;
    Integer user_id;
    Integer user_sentence_quiz_id;
    Integer sentence_quiz_id;

    public List<TrainingWord> getWords() {
        return words;
    }

    public void setWords(List<TrainingWord> words) {
        this.words = words;
    }

    public String getBaseImgUrl() {
        return baseImgUrl;
    }

    public void setBaseImgUrl(String baseImgUrl) {
        this.baseImgUrl = baseImgUrl;
    }

    public String getBaseAudioUrl() {
        return baseAudioUrl;
    }

    public void setBaseAudioUrl(String baseAudioUrl) {
        this.baseAudioUrl = baseAudioUrl;
    }



    public Integer getUsqid() {
        return usqid;
    }

    public void setUsqid(Integer usqid) {
        this.usqid = usqid;
    }

    public Integer getQuiz_style() {
        return quiz_style;
    }

    public void setQuiz_style(Integer quiz_style) {
        this.quiz_style = quiz_style;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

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
}
