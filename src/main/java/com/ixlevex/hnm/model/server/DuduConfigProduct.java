package com.ixlevex.hnm.model.server;

/**
 * Product granted by a code: key is one or more comma-separated product keys, expire is in unix
 * seconds. Not the same as DuduConfig.DuduConfigProduct, the locally kept paid-product record.
 */
public class DuduConfigProduct {
    String key;
    Integer expire;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getExpire() {
        return expire;
    }

    public void setExpire(Integer expire) {
        this.expire = expire;
    }
}
