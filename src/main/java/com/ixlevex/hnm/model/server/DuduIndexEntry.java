package com.ixlevex.hnm.model.server;

/**
 * Index tile, also built from intent extras by the list screens. Unlike DuduListEntry, title is
 * a plain string. img is relative to coverUrl unless it is a URL. Without JSONField, fastjson
 * reads both sub_title and subTitle, show_index and showIndex.
 */
public class DuduIndexEntry {
    String type;
    String book;
    String title;
    String subTitle;
    Boolean showIndex;
    String coverUrl;
    String img;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public Boolean getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(Boolean showIndex) {
        this.showIndex = showIndex;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
