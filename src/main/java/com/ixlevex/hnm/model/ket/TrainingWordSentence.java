package com.ixlevex.hnm.model.ket;

import java.util.List;
import java.util.Map;

/**
 * A sentence cut into ordered pieces, each {"piece":"mp3"}, where "0" marks a piece that is not
 * tappable. The pieces must cover the sentence exactly.
 */
public class TrainingWordSentence {
    String sentence;
    List<Map<String, String>> words;

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public List<Map<String, String>> getWords() {
        return words;
    }

    public void setWords(List<Map<String, String>> words) {
        this.words = words;
    }
}
