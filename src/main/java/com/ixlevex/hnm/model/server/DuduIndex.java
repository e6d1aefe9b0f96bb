/*
 * DuduBase response whose data field is a list of DuduIndexEntry items, null when absent.
 */
package com.ixlevex.hnm.model.server;

import java.util.List;

public class DuduIndex extends DuduBase {
    List<DuduIndexEntry> data;

    public List<DuduIndexEntry> getData() {
        return data;
    }

    public void setData(List<DuduIndexEntry> data) {
        this.data = data;
    }
}
