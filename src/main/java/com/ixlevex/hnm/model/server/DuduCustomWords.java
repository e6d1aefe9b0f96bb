/*
 * DuduBase response with a private data field of type DuduCustomWordsData, reachable only through
 * its accessors.
 */
package com.ixlevex.hnm.model.server;

public class DuduCustomWords extends DuduBase {
    private DuduCustomWordsData data;

    public DuduCustomWordsData getData() {
        return data;
    }

    public void setData(DuduCustomWordsData data) {
        this.data = data;
    }
}
