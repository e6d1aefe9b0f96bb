package com.ixlevex.hnm.model.server;

import java.util.List;

/**
 * Payload of DuduNetworkCheckResponse: the checks to run. The list is null when absent.
 */
public class DuduNetworkCheckData {
    List<DuduNetworkCheckEntry> list;

    public List<DuduNetworkCheckEntry> getList() {
        return list;
    }

    public void setList(List<DuduNetworkCheckEntry> list) {
        this.list = list;
    }
}
