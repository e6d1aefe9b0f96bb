/*
 * DuduBase response whose data field holds one DuduEncryptData with its three string parts.
 */
package com.ixlevex.hnm.model.server;

public class DuduEncryptResponse extends DuduBase {
    DuduEncryptData data;

    public DuduEncryptData getData() {
        return data;
    }

    public void setData(DuduEncryptData data) {
        this.data = data;
    }
}
