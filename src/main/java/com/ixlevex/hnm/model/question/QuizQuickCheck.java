/*
 * Settings bean for one quick check: an id, a type code, a text value, a base URL and two boolean
 * switches. The switches are primitives, so a missing value reads as false. The Integer fields
 * stay null until set.
 */
package com.ixlevex.hnm.model.question;

public class QuizQuickCheck {
    boolean answer_once;
    String base_url;
    /**
     * Nullable, so unboxing it into an int without a null check throws NullPointerException.
     */
    Integer check_type;
    String quick_check;
    Integer quick_check_id;
    /**
     * rnd_answer : 1时选项打乱
     */
    boolean rnd_answer;

    /**
     * Independent of QuizQuestionModel.baseUrl; nothing here copies one into the other.
     */
    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public boolean isAnswer_once() {
        return answer_once;
    }

    public void setAnswer_once(boolean answer_once) {
        this.answer_once = answer_once;
    }

    public Integer getQuick_check_id() {
        return quick_check_id;
    }

    public void setQuick_check_id(Integer quick_check_id) {
        this.quick_check_id = quick_check_id;
    }

    public String getQuick_check() {
        return quick_check;
    }

    public void setQuick_check(String quick_check) {
        this.quick_check = quick_check;
    }

    public Integer getCheck_type() {
        return check_type;
    }

    public void setCheck_type(Integer check_type) {
        this.check_type = check_type;
    }

    public boolean isRnd_answer() {
        return rnd_answer;
    }

    public void setRnd_answer(boolean rnd_answer) {
        this.rnd_answer = rnd_answer;
    }
}
