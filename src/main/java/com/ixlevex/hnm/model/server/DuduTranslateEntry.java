/*
 * Single-string payload in which tran stays null unless it is set.
 */
package com.ixlevex.hnm.model.server;

public class DuduTranslateEntry {
    String tran;

    public String getTran() {
        return tran;
    }

    public void setTran(String tran) {
        this.tran = tran;
    }
}
