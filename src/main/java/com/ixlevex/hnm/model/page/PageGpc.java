/*
 * Groups the sentence game's settings in seven fields with direct getters and setters and keeps
 * the strings as given. Nothing here splits gaopin or words, or checks sentence against sounds.
 */
package com.ixlevex.hnm.model.page;

import java.util.List;
import java.util.Map;

/**
 * Sentence game data. gaopin and words are space-separated word lists, sentence is the sounds
 * keys joined in order, sounds is [{"word":"mp3"}], audio is the whole sentence's sound.
 */
public class PageGpc {
    String gaopin;
    String words;
    String sentence;
    String audio;
    String baseUrl;
    /**
     * Boolean, so it is null when absent; tell null apart from false before unboxing.
     */
    Boolean needPro;
    /**
     * Null when absent. The maps are stored as parsed, so finding a word's sound means scanning
     * the list.
     */
    List<Map<String, String>> sounds;

    public String getGaopin() {
        return gaopin;
    }

    public void setGaopin(String gaopin) {
        this.gaopin = gaopin;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Boolean getNeedPro() {
        return needPro;
    }

    public void setNeedPro(Boolean needPro) {
        this.needPro = needPro;
    }

    public List<Map<String, String>> getSounds() {
        return sounds;
    }

    public void setSounds(List<Map<String, String>> sounds) {
        this.sounds = sounds;
    }
}
