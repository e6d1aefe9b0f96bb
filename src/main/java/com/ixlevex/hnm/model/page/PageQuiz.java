package com.ixlevex.hnm.model.page;

/**
 * The book's word quiz: json is the URL posted for the QuizData, images are relative to baseUrl
 * and voices to soundUrl. needPro is a Boolean, so it is null when absent.
 */
public class PageQuiz {
    String json;
    String baseUrl;
    String soundUrl;
    Boolean needPro;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public Boolean getNeedPro() {
        return needPro;
    }

    public void setNeedPro(Boolean needPro) {
        this.needPro = needPro;
    }
}
