/*
 * Response wrapper that carries a WxProducts payload as data alongside the DuduBase fields.
 */
package com.ixlevex.hnm.model.server;

public class WxProductsResponse extends DuduBase {
    WxProducts data;

    public WxProducts getData() {
        return data;
    }

    public void setData(WxProducts data) {
        this.data = data;
    }
}
