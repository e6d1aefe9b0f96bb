/*
 * Carries one translation payload in three fields, each with a plain getter and setter; nothing is
 * checked or copied on the way in or out.
 */
package com.ixlevex.hnm.model.ket;

import java.util.List;
import java.util.Map;

/**
 * Payload of TrainingWordTranslateResponse: word sounds are relative to word_base_url, translate
 * maps lowercase words to their meanings.
 */
public class TrainingWordTranslate {
    String word_base_url;
    Map<String, String> translate;
    /**
     * Each sentence keeps its own piece-to-sound list; this field is null, not empty, when the key
     * is absent.
     */
    List<TrainingWordSentence> sentences;

    public String getWord_base_url() {
        return word_base_url;
    }

    public void setWord_base_url(String word_base_url) {
        this.word_base_url = word_base_url;
    }

    public Map<String, String> getTranslate() {
        return translate;
    }

    public void setTranslate(Map<String, String> translate) {
        this.translate = translate;
    }

    public List<TrainingWordSentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<TrainingWordSentence> sentences) {
        this.sentences = sentences;
    }
}
