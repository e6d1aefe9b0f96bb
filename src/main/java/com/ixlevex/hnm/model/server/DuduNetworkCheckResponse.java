/*
 * DuduBase response whose data field holds one DuduNetworkCheckData, null when absent.
 */
package com.ixlevex.hnm.model.server;

public class DuduNetworkCheckResponse extends DuduBase {
    DuduNetworkCheckData data;

    public DuduNetworkCheckData getData() {
        return data;
    }

    public void setData(DuduNetworkCheckData data) {
        this.data = data;
    }
}
