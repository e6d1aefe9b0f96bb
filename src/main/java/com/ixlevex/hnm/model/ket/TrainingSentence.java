package com.ixlevex.hnm.model.ket;

/**
 * An example sentence of a word: {"word":"apple","word_id":12,"sentence":"I eat an apple.",
 * "sound":"s12.mp3"}. sound is relative to sentence_base_url.
 */
public class TrainingSentence {
    String word;
    Integer word_id;
    String sentence;
    String sound;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Integer getWord_id() {
        return word_id;
    }

    public void setWord_id(Integer word_id) {
        this.word_id = word_id;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
