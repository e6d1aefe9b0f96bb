/*
 * Response wrapper that adds to DuduBase a data field whose nested choose_product object holds the
 * product.
 */
package com.ixlevex.hnm.model.server;

public class DuduChooseProductResponse extends DuduBase {
    DuduChooseProductResponseData data;

    public DuduChooseProductResponseData getData() {
        return data;
    }

    public void setData(DuduChooseProductResponseData data) {
        this.data = data;
    }
}
