/*
 * DuduBase response whose data field holds one DuduLevelEntry.
 */
package com.ixlevex.hnm.model.server;

public class DuduLevel extends DuduBase{
    DuduLevelEntry data;

    public DuduLevelEntry getData() {
        return data;
    }

    public void setData(DuduLevelEntry data) {
        this.data = data;
    }
}
