/*
 * DuduBase response whose data field is a list of DuduListEntry rows.
 */
package com.ixlevex.hnm.model.server;

import java.util.List;

public class DuduList extends DuduBase {
    List<DuduListEntry> data;

    public List<DuduListEntry> getData() {
        return data;
    }

    public void setData(List<DuduListEntry> data) {
        this.data = data;
    }
}
