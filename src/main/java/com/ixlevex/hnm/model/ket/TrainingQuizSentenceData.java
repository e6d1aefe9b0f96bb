package com.ixlevex.hnm.model.ket;

import java.util.List;
import java.util.Map;

/**
 * Payload of TrainingQuizSentenceResponse. words is keyed by a string and gives the wrong choices,
 * each sentence becomes one question, and sounds are relative to sentence_base_url, which
 * TrainingConvert reads directly.
 */
public class TrainingQuizSentenceData {
    String sentence_base_url;
    Boolean auto_play_question;
    Map<String, TrainingWord> words;
    List<TrainingSentence> sentences;

    public void setSentence_base_url(String sentence_base_url) {
        this.sentence_base_url = sentence_base_url;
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

    public List<TrainingSentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<TrainingSentence> sentences) {
        this.sentences = sentences;
    }
}
