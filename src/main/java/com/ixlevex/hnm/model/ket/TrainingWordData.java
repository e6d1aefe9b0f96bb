package com.ixlevex.hnm.model.ket;

import java.util.List;
import java.util.Map;

/**
 * Payload of TrainingWordResponse. words is keyed by the word id as a string, and level_test
 * lists the ids to ask, in order.
 */
public class TrainingWordData {
    String baseImgUrl;
    String baseAudioUrl;
    List<Integer> level_test;
    Map<String, TrainingWord> words;

    public String getBaseImgUrl() {
        return baseImgUrl;
    }

    public void setBaseImgUrl(String baseImgUrl) {
        this.baseImgUrl = baseImgUrl;
    }

    public String getBaseAudioUrl() {
        return baseAudioUrl;
    }

    public void setBaseAudioUrl(String baseAudioUrl) {
        this.baseAudioUrl = baseAudioUrl;
    }

    public List<Integer> getLevel_test() {
        return level_test;
    }

    public void setLevel_test(List<Integer> level_test) {
        this.level_test = level_test;
    }

    public Map<String, TrainingWord> getWords() {
        return words;
    }

    public void setWords(Map<String, TrainingWord> words) {
        this.words = words;
    }
}
