package com.ixlevex.hnm.model.server;

import java.util.Map;

/**
 * Payload of DuduSetting. pop holds the dialog strings title, message, url and confirm; config is
 * stored key by key through DuduConfig.updateConfig. Either is null when absent.
 */
public class DuduSettingEntry {
    Map<String, Object> pop;
    Map<String, Object> config;

    public Map<String, Object> getPop() {
        return pop;
    }

    public void setPop(Map<String, Object> pop) {
        this.pop = pop;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
