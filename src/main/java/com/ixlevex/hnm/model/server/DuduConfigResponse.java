/*
 * DuduBase response whose data field holds one DuduConfigData object.
 */
package com.ixlevex.hnm.model.server;

public class DuduConfigResponse extends DuduBase {
    DuduConfigData data;

    public DuduConfigData getData() {
        return data;
    }

    public void setData(DuduConfigData data) {
        this.data = data;
    }
}
