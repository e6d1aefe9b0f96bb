package com.ixlevex.hnm.model.ket;

/**
 * One definition or sentence shown on a KET card. It is built on the device and never read from
 * JSON.
 */
public class TrainingWordDetail {
    String word;
    String prefix;
    String text;
    String sound;

    public void setWord(String word) {
        this.word = word;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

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
}
