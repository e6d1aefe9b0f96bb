/*
 * DuduBase response whose data field holds one DuduPinduData object.
 */
package com.ixlevex.hnm.model.server;

public class DuduPinduList extends DuduBase {
    DuduPinduData data;

    public DuduPinduData getData() {
        return data;
    }

    public void setData(DuduPinduData data) {
        this.data = data;
    }
}
