package com.ixlevex.hnm.model.server;

/**
 * Payload of DuduConfigResponse. next is only tested for null, so any JSON value fits.
 */
public class DuduConfigData {
    DuduConfigEntry config;
    Object next;

    public DuduConfigEntry getConfig() {
        return config;
    }

    public void setConfig(DuduConfigEntry config) {
        this.config = config;
    }

    public Object getNext() {
        return next;
    }

    public void setNext(Object next) {
        this.next = next;
    }
}
