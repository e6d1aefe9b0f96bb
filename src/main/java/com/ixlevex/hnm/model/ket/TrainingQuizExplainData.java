package com.ixlevex.hnm.model.ket;

import java.util.List;
import java.util.Map;

/**
 * Payload of TrainingQuizExplainResponse. words is keyed by a string and gives the wrong choices,
 * each explanation becomes one question, and sounds are relative to explain_base_url.
 */
public class TrainingQuizExplainData {
    String explain_base_url;
    Boolean auto_play_question;
    Map<String, TrainingWord> words;
    List<TrainingExplain> sentences;

    public String getExplain_base_url() {
        return explain_base_url;
    }

    public void setExplain_base_url(String explain_base_url) {
        this.explain_base_url = explain_base_url;
    }

    public Boolean getAuto_play_question() {
        return auto_play_question;
    }

    public void setAuto_play_question(Boolean auto_play_question) {
        this.auto_play_question = auto_play_question;
    }

    public Map<String, TrainingWord> getWords() {
        return words;
    }

    public void setWords(Map<String, TrainingWord> words) {
        this.words = words;
    }

    public List<TrainingExplain> getSentences() {
        return sentences;
    }

    public void setSentences(List<TrainingExplain> sentences) {
        this.sentences = sentences;
    }
}
