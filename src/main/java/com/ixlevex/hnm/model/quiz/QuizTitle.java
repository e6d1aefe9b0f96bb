package com.ixlevex.hnm.model.quiz;

/**
 * A title object, "title" : {"en":"cat"}. en is null when absent.
 */
public class QuizTitle {
    String en;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
