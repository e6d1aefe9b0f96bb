/*
 * Describes one training in a list, with Integer ids, counters, a title and a flag, each behind a
 * getter and setter. TrainingsListAdapter reads sentence_quiz_id and quiz_title from it.
 */
package com.ixlevex.hnm.model.ket;

public class TrainingEntry {
    Integer sentence_cid;
    /**
     * TrainingsListAdapter uses this id as the key into its stats map.
     */
    Integer sentence_quiz_id;
    Integer num;
    Integer show_index;
    /**
     * Shown in a list row after the row's position number.
     */
    String quiz_title;
    /**
     * This flag is boxed, so getNeedPro can return null. Unboxing a null in a condition throws.
     */
    Boolean needPro;

    public Boolean getNeedPro() {
        return needPro;
    }

    public void setNeedPro(Boolean needPro) {
        this.needPro = needPro;
    }

    public Integer getSentence_cid() {
        return sentence_cid;
    }

    public void setSentence_cid(Integer sentence_cid) {
        this.sentence_cid = sentence_cid;
    }

    public Integer getSentence_quiz_id() {
        return sentence_quiz_id;
    }

    public void setSentence_quiz_id(Integer sentence_quiz_id) {
        this.sentence_quiz_id = sentence_quiz_id;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getShow_index() {
        return show_index;
    }

    public void setShow_index(Integer show_index) {
        this.show_index = show_index;
    }

    public String getQuiz_title() {
        return quiz_title;
    }

    public void setQuiz_title(String quiz_title) {
        this.quiz_title = quiz_title;
    }
}
