/*
 * One quiz item with a title, a voice, a style, an image, a fitting flag and a word id, which the
 * JSON mapping reads under the key word_id. audioList builds a playback list from the voice.
 */
package com.ixlevex.hnm.model.quiz;

import java.util.ArrayList;
import java.util.List;

public class QuizEntry {
    QuizTitle title;
    QuizVoice voice;
    String style;
    @com.alibaba.fastjson.annotation.JSONField(name = "word_id")
    Integer wordId;
    String image;
    Boolean autoFit;

    public QuizTitle getTitle() {
        return title;
    }

    public void setTitle(QuizTitle title) {
        this.title = title;
    }

    public QuizVoice getVoice() {
        return voice;
    }

    public void setVoice(QuizVoice voice) {
        this.voice = voice;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Integer getWordId() {
        return wordId;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getAutoFit() {
        return autoFit;
    }

    public void setAutoFit(Boolean autoFit) {
        this.autoFit = autoFit;
    }

    /**
     * Builds a new one-element list holding getVoice().getEn() on each call, so callers may change
     * it freely. The voice must be set first, or the call throws NullPointerException.
     */
    public List<String> audioList() {
        List<String> list = new ArrayList<>();
        list.add(getVoice().getEn());
        return list;
    }
}
