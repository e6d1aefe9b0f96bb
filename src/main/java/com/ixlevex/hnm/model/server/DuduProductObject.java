/*
 * Single-field holder for a list of DuduProductListEntry, reached as data.list from
 * DuduProductList.
 */
package com.ixlevex.hnm.model.server;

import java.util.List;

public class DuduProductObject {
    List<DuduProductListEntry> list;

    public List<DuduProductListEntry> getList() {
        return list;
    }

    public void setList(List<DuduProductListEntry> list) {
        this.list = list;
    }
}
