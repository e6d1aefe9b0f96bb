package com.ixlevex.hnm.model.ket;

/**
 * One practice of an entry: {"type":"card","url":"/path"}. type is one of card, word0, word1,
 * quiz2, quiz and alpha; url is relative to the service host.
 */
public class TrainingKetItem {
    String type;
    String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
