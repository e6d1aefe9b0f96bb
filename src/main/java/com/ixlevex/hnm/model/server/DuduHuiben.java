/*
 * DuduBase response whose data field holds a single PageData from the page model package.
 */
package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.model.page.PageData;

public class DuduHuiben extends DuduBase {
    PageData data;

    public PageData getData() {
        return data;
    }

    public void setData(PageData data) {
        this.data = data;
    }
}
