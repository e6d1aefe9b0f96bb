package com.ixlevex.hnm.model.ket;

/**
 * A training word: {"word_id":12,"word":"apple","image":"a.jpg","sound":"a.mp3"}. image and sound
 * are relative to the base URLs of the response that holds the word.
 */
public class TrainingWord {
    Integer word_id;
    String word;
    String image;
    String sound;

    public Integer getWord_id() {
        return word_id;
    }

    public void setWord_id(Integer word_id) {
        this.word_id = word_id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
