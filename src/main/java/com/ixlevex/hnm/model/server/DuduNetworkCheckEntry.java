package com.ixlevex.hnm.model.server;

/**
 * One network check: method "get", anything else posts, to url.
 */
public class DuduNetworkCheckEntry {
    String method;
    String url;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
