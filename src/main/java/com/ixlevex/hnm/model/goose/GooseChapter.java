package com.ixlevex.hnm.model.goose;

/**
 * One chapter in goose.json: json is the asset path of the chapter's PageData, txt the asset path
 * of its translation map.
 */
public class GooseChapter {
    String json;
    String txt;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
