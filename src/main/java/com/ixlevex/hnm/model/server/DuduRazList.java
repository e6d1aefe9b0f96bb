/*
 * DuduBase response whose data field is a bare list of DuduRazListEntry rows.
 */
package com.ixlevex.hnm.model.server;

import java.util.List;

public class DuduRazList extends DuduBase {
    List<DuduRazListEntry> data;

    public List<DuduRazListEntry> getData() {
        return data;
    }

    public void setData(List<DuduRazListEntry> data) {
        this.data = data;
    }
}
