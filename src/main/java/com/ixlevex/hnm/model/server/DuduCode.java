/*
 * DuduBase response whose data field carries a single DuduCodeResult.
 */
package com.ixlevex.hnm.model.server;

public class DuduCode extends DuduBase {
    DuduCodeResult data;

    public DuduCodeResult getData() {
        return data;
    }

    public void setData(DuduCodeResult data) {
        this.data = data;
    }
}
