/*
 * Holds card training data: five Integer ids, four base URL strings, sentences and explanations
 * grouped under Integer keys, and a word list. Each field has a getter and setter. Every getter
 * returns the stored object itself, so collections changed by a caller change here too. All fields
 * are boxed or references, so any may be null when unset.
 */
package com.ixlevex.hnm.model.ket;

import java.util.List;
import java.util.Map;

public class TrainingCardData {
    Integer user_sentence_quiz_id;
    Integer sentence_quiz_id;
    Integer sentence_cid;
    Integer user_id;
    Integer usqid;
    /**
     * The four base URLs are plain strings stored as given; this class combines them with nothing.
     */
    String sentence_base_url;
    String img_base_url;
    String word_base_url;
    String explain_base_url;
    /**
     * Lists of TrainingSentence grouped under Integer keys. The meaning of a key is not fixed by
     * this class, and a key with no entry yields null from get.
     */
    Map<Integer, List<TrainingSentence>> sentence;
    /**
     * Lists of TrainingExplain grouped the same way as sentence, with their own keys. The two maps
     * need not share keys.
     */
    Map<Integer, List<TrainingExplain>> explain;
    /**
     * Flat word list, kept apart from the keyed maps.
     */
    List<TrainingWord> words;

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

    public Integer getUsqid() {
        return usqid;
    }

    public void setUsqid(Integer usqid) {
        this.usqid = usqid;
    }

    public String getSentence_base_url() {
        return sentence_base_url;
    }

    public void setSentence_base_url(String sentence_base_url) {
        this.sentence_base_url = sentence_base_url;
    }

    public String getExplain_base_url() {
        return explain_base_url;
    }

    public void setExplain_base_url(String explain_base_url) {
        this.explain_base_url = explain_base_url;
    }

    public Map<Integer, List<TrainingSentence>> getSentence() {
        return sentence;
    }

    public void setSentence(Map<Integer, List<TrainingSentence>> sentence) {
        this.sentence = sentence;
    }

    public Map<Integer, List<TrainingExplain>> getExplain() {
        return explain;
    }

    public void setExplain(Map<Integer, List<TrainingExplain>> explain) {
        this.explain = explain;
    }

    public List<TrainingWord> getWords() {
        return words;
    }

    public void setWords(List<TrainingWord> words) {
        this.words = words;
    }

    public String getImg_base_url() {
        return img_base_url;
    }

    public void setImg_base_url(String img_base_url) {
        this.img_base_url = img_base_url;
    }

    public String getWord_base_url() {
        return word_base_url;
    }

    public void setWord_base_url(String word_base_url) {
        this.word_base_url = word_base_url;
    }
}
