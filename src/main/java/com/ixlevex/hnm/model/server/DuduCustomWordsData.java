package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.model.quiz.QuizEntry;

import java.util.List;

/**
 * Payload of DuduCustomWords: quiz entries whose images are relative to baseUrl and voices to
 * soundUrl. The list is null when absent.
 */
public class DuduCustomWordsData {
    List<QuizEntry> list;
    String soundUrl;
    String baseUrl;

    public List<QuizEntry> getList() {
        return list;
    }

    public void setList(List<QuizEntry> list) {
        this.list = list;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
