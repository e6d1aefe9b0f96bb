package com.ixlevex.hnm.model.quiz;

/**
 * A voice object, "voice" : {"en":"cat.mp3"}. en is null when absent.
 */
public class QuizVoice {
    String en;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
