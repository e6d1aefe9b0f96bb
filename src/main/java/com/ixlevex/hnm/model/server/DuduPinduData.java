/*
 * Pairs an answer_key string with a list of DuduRazListEntry rows, so the same row type serves
 * both this class and DuduRazList.
 */
package com.ixlevex.hnm.model.server;

import java.util.List;

public class DuduPinduData {
    String answer_key;
    List<DuduRazListEntry> list;

    public String getAnswer_key() {
        return answer_key;
    }

    public void setAnswer_key(String answer_key) {
        this.answer_key = answer_key;
    }

    public List<DuduRazListEntry> getList() {
        return list;
    }

    public void setList(List<DuduRazListEntry> list) {
        this.list = list;
    }
}
