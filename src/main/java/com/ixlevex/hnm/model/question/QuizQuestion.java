package com.ixlevex.hnm.model.question;

/**
 * The question part of an entry. fastjson fills wordId from word_id or wordId, and the other
 * fields by their own names. display_type is a primitive, so an absent key reads as false.
 */
public class QuizQuestion {
    String text;
    String sound;
    String image;
    String word;
    Integer wordId;
    boolean display_type;
    /**
     * "display_option" : {"btn":{...}}
     */
    QuizQuestionOption display_option;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Integer getWordId() {
        return wordId;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
    }

    public boolean isDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(boolean display_type) {
        this.display_type = display_type;
    }

    public QuizQuestionOption getDisplay_option() {
        return display_option;
    }

    public void setDisplay_option(QuizQuestionOption display_option) {
        this.display_option = display_option;
    }
}
