package com.ixlevex.hnm.model.server;

/**
 * An owned product: a list entry plus its product name and, for quick check groups, the group id.
 */
public class DuduProductListEntry extends DuduListEntry {
    String productName;
    Integer qcgId;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getQcgId() {
        return qcgId;
    }

    public void setQcgId(Integer qcgId) {
        this.qcgId = qcgId;
    }
}
