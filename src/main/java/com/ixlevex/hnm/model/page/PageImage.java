package com.ixlevex.hnm.model.page;

/**
 * An extra image on a page: image path relative to the book baseUrl, rect "x,y,w,h".
 */
public class PageImage {
    String image;
    String rect;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRect() {
        return rect;
    }

    public void setRect(String rect) {
        this.rect = rect;
    }
}
