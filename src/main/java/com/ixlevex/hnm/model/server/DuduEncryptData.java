/*
 * Holds three string fields, data, ev and dt, exactly as set; nothing here decodes them, so any
 * interpretation is left to the caller.
 */
package com.ixlevex.hnm.model.server;

public class DuduEncryptData {
    String data;
    String ev;
    String dt;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEv() {
        return ev;
    }

    public void setEv(String ev) {
        this.ev = ev;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }
}
