/*
 * Bean for one quiz item whose snake_case field names, through matching getters and setters,
 * become the property names a JSON binder reads and writes. It has no logic, and every field is a
 * wrapper type or a list that stays null until set.
 */
package com.ixlevex.hnm.model.server;

import java.util.List;

public class PinduQuiz {
    Integer huiben_pindu_id;
    /**
     * delay and show_tip use Float and Boolean wrappers, so both can be null, and unboxing either
     * without a check throws NullPointerException.
     */
    Float delay;
    Integer word_id;
    Boolean show_tip;
    String word;
    String word_sound;

    /**
     * The three lists are independent references with no enforced length match; getters return the
     * stored lists, so changes made through them alter this object.
     */
    List<String> quizs;
    List<String> quiz_sounds;
    List<String> quiz_mix;

    public Integer getHuiben_pindu_id() {
        return huiben_pindu_id;
    }

    public void setHuiben_pindu_id(Integer huiben_pindu_id) {
        this.huiben_pindu_id = huiben_pindu_id;
    }

    public Integer getWord_id() {
        return word_id;
    }

    public void setWord_id(Integer word_id) {
        this.word_id = word_id;
    }

    public Float getDelay() {
        return delay;
    }

    public void setDelay(Float delay) {
        this.delay = delay;
    }

    public Boolean getShow_tip() {
        return show_tip;
    }

    public void setShow_tip(Boolean show_tip) {
        this.show_tip = show_tip;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWord_sound() {
        return word_sound;
    }

    public void setWord_sound(String word_sound) {
        this.word_sound = word_sound;
    }

    public List<String> getQuizs() {
        return quizs;
    }

    public void setQuizs(List<String> quizs) {
        this.quizs = quizs;
    }

    public List<String> getQuiz_sounds() {
        return quiz_sounds;
    }

    public void setQuiz_sounds(List<String> quiz_sounds) {
        this.quiz_sounds = quiz_sounds;
    }

    public List<String> getQuiz_mix() {
        return quiz_mix;
    }

    public void setQuiz_mix(List<String> quiz_mix) {
        this.quiz_mix = quiz_mix;
    }
}
