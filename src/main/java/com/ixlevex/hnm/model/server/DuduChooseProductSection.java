package com.ixlevex.hnm.model.server;

import java.util.List;

/**
 * One section of choose_product, holding its product entries. The list is null when absent.
 */
public class DuduChooseProductSection {
    List<DuduChooseProductEntry> list;

    public List<DuduChooseProductEntry> getList() {
        return list;
    }

    public void setList(List<DuduChooseProductEntry> list) {
        this.list = list;
    }
}
