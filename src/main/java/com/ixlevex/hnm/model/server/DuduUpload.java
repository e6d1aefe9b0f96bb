/*
 * Response wrapper exposing a DuduUploadEntry as its data property alongside the DuduBase fields.
 */
package com.ixlevex.hnm.model.server;

public class DuduUpload extends DuduBase {
    DuduUploadEntry data;

    public DuduUploadEntry getData() {
        return data;
    }

    public void setData(DuduUploadEntry data) {
        this.data = data;
    }
}
