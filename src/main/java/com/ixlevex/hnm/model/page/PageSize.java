package com.ixlevex.hnm.model.page;

/**
 * Design size of a book page, "size" : {"w":1024,"h":768}. Both stay null when absent.
 */
public class PageSize {
    Integer w;
    Integer h;

    public Integer getW() {
        return w;
    }

    public void setW(Integer w) {
        this.w = w;
    }

    public Integer getH() {
        return h;
    }

    public void setH(Integer h) {
        this.h = h;
    }
}
