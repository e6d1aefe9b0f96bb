/*
 * Config values: two nullable Integer settings, tryPro and tryProExpire, plus a DuduConfigProduct.
 * The fields are declared between their accessors, which makes no difference in Java.
 */
package com.ixlevex.hnm.model.server;

public class DuduConfigEntry {
    Integer tryPro;

    public Integer getTryPro() {
        return tryPro;
    }

    public void setTryPro(Integer tryPro) {
        this.tryPro = tryPro;
    }

    Integer tryProExpire;

    public Integer getTryProExpire() {
        return tryProExpire;
    }

    public void setTryProExpire(Integer tryProExpire) {
        this.tryProExpire = tryProExpire;
    }

    DuduConfigProduct product;

    public DuduConfigProduct getProduct() {
        return product;
    }

    public void setProduct(DuduConfigProduct product) {
        this.product = product;
    }
}
