package com.ixlevex.hnm.model.page;

import com.ixlevex.hnm.model.hnf.HnfFile;

/**
 * A tap area on a page. sound is {"file":"x.mp3"}; without it, url is opened instead.
 */
public class PageButton {
    String rect;
    String image;
    String url;
    HnfFile sound;

    public String getRect() {
        return rect;
    }

    public void setRect(String rect) {
        this.rect = rect;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HnfFile getSound() {
        return sound;
    }

    public void setSound(HnfFile sound) {
        this.sound = sound;
    }
}
