/*
 * Response wrapper that adds a DuduSettingEntry payload, under the property name data, to
 * DuduBase.
 */
package com.ixlevex.hnm.model.server;

public class DuduSetting extends DuduBase {
    DuduSettingEntry data;

    public DuduSettingEntry getData() {
        return data;
    }

    public void setData(DuduSettingEntry data) {
        this.data = data;
    }
}
