package com.ixlevex.hnm.model.question;

/**
 * One answer of a question: {"text":"...","sound":"...","is_answer":true}. is_answer is a
 * primitive, so an absent key reads as false.
 */
public class QuizAnswer {
    String text;
    String sound;
    boolean is_answer;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public boolean isIs_answer() {
        return is_answer;
    }

    public void setIs_answer(boolean is_answer) {
        this.is_answer = is_answer;
    }
}
