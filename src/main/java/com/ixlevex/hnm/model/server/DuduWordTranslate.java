/*
 * Response wrapper whose data property holds a DuduWordTranslateEntry, which is itself a DuduBase
 * subclass.
 */
package com.ixlevex.hnm.model.server;

public class DuduWordTranslate extends DuduBase {
    DuduWordTranslateEntry data;

    public DuduWordTranslateEntry getData() {
        return data;
    }

    public void setData(DuduWordTranslateEntry data) {
        this.data = data;
    }
}
