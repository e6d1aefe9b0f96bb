/*
 * Holds a list of GooseChapter items in data, read and replaced through its getter and setter.
 */
package com.ixlevex.hnm.model.goose;

import java.util.List;

public class GooseChapters {
    List<GooseChapter> data;

    public List<GooseChapter> getData() {
        return data;
    }

    public void setData(List<GooseChapter> data) {
        this.data = data;
    }
}
