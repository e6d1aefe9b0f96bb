/*
 * DuduBase response whose data is an object that wraps the product list, not the list itself.
 */
package com.ixlevex.hnm.model.server;

public class DuduProductList extends DuduBase {
    DuduProductObject data;

    public DuduProductObject getData() {
        return data;
    }

    public void setData(DuduProductObject data) {
        this.data = data;
    }
}
