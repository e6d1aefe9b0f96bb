package com.ixlevex.hnm.model.server;

/**
 * Payload of DuduCode. success is 1 when the code was accepted, message is shown either way, and
 * expireTime is in unix seconds. The Integer fields are null when absent.
 */
public class DuduCodeResult {
    Integer success;
    String message;
    Integer expireTime;

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Integer expireTime) {
        this.expireTime = expireTime;
    }
}
