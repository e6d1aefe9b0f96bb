/*
 * Holds the choose_product object; the annotation maps that snake-case JSON key onto the
 * camel-case chooseProduct field when reading and when writing.
 */
package com.ixlevex.hnm.model.server;

public class DuduChooseProductResponseData {
    @com.alibaba.fastjson.annotation.JSONField(name = "choose_product")
    DuduChooseProductData chooseProduct;

    public DuduChooseProductData getChooseProduct() {
        return chooseProduct;
    }

    public void setChooseProduct(DuduChooseProductData chooseProduct) {
        this.chooseProduct = chooseProduct;
    }
}
