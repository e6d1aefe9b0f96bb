/*
 * Plain data holder for one word definition whose fields mirror the JSON keys one for one; it has
 * no logic or checks.
 */
package com.ixlevex.hnm.model.ket;

/**
 * A definition of a word: {"word":"apple","word_id":12,"word_explain":"a fruit","sound":"e12.mp3"}.
 * sound is relative to explain_base_url.
 */
public class TrainingExplain {
    String word;
    /**
     * A boxed Integer, so when the key is absent the field can stay null, and unboxing it to int
     * would then throw.
     */
    Integer word_id;
    String word_explain;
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

    public String getWord_explain() {
        return word_explain;
    }

    public void setWord_explain(String word_explain) {
        this.word_explain = word_explain;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
