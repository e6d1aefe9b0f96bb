/*
 * DuduBase response whose data field is a PageGpc from the page model package.
 */
package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.model.page.PageGpc;

public class DuduGpc extends DuduBase {
    PageGpc data;

    public PageGpc getData() {
        return data;
    }

    public void setData(PageGpc data) {
        this.data = data;
    }
}
