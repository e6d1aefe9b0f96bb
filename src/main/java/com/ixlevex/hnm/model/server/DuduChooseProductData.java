package com.ixlevex.hnm.model.server;

import java.util.List;

/**
 * The choose_product object: a title and sections of products. The list is null when absent.
 */
public class DuduChooseProductData {
    String title;
    List<DuduChooseProductSection> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<DuduChooseProductSection> getList() {
        return list;
    }

    public void setList(List<DuduChooseProductSection> list) {
        this.list = list;
    }
}
