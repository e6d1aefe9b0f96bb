package com.ixlevex.hnm.model.server;

/**
 * Common envelope fields {code, msg, time}. Each subclass declares its own typed data field, so
 * T is only a type marker and no data member lives here.
 */
public class DuduBase<T> {
    Integer code;
    String msg;
    Long time;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
