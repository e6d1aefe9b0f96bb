/*
 * Describes one page in seven fields: strings for its picture, cover and translation, and lists of
 * extra images, text blocks, tap buttons and auto-played sounds. Each field has a plain getter and
 * setter, with no checks.
 */
package com.ixlevex.hnm.model.page;

import java.util.List;
import java.util.Map;

/**
 * One page of a book. autoSounds is a list of {"file":"p1.mp3"} played in order.
 */
public class PageItem {
    String image;
    String cover;
    String translate;
    /**
     * Each list field is null, not empty, when its key is absent.
     */
    List<PageImage> images;
    List<PageText> texts;
    List<PageButton> btns;
    /**
     * Each map is read by its file key. List order is play order, so reordering the list changes
     * what plays first.
     */
    List<Map<String, String>> autoSounds;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public List<PageImage> getImages() {
        return images;
    }

    public void setImages(List<PageImage> images) {
        this.images = images;
    }

    public List<PageText> getTexts() {
        return texts;
    }

    public void setTexts(List<PageText> texts) {
        this.texts = texts;
    }

    public List<PageButton> getBtns() {
        return btns;
    }

    public void setBtns(List<PageButton> btns) {
        this.btns = btns;
    }

    public List<Map<String, String>> getAutoSounds() {
        return autoSounds;
    }

    public void setAutoSounds(List<Map<String, String>> autoSounds) {
        this.autoSounds = autoSounds;
    }
}
