package com.ixlevex.hnm.model.server;

/**
 * A product to choose: product is its key, title the text shown.
 */
public class DuduChooseProductEntry {
    String product;
    String title;

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
