/*
 * Response wrapper whose data property carries a DuduTranslateEntry on top of the DuduBase fields.
 */
package com.ixlevex.hnm.model.server;

public class DuduTranslate extends DuduBase {
    DuduTranslateEntry data;

    public DuduTranslateEntry getData() {
        return data;
    }

    public void setData(DuduTranslateEntry data) {
        this.data = data;
    }
}
