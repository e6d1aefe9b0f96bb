/*
 * Carries a string-to-string map under tran; the getter hands back the stored map itself, so
 * changes made through it alter this object.
 */
package com.ixlevex.hnm.model.server;

import java.util.Map;

public class DuduWordTranslateEntry extends DuduBase {
    Map<String,String> tran;

    public Map<String, String> getTran() {
        return tran;
    }

    public void setTran(Map<String, String> tran) {
        this.tran = tran;
    }
}
