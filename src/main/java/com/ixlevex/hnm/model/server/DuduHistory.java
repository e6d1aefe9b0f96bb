/*
 * Groups a list of BookViewLog records under the myDate string. Unlike the response wrappers in
 * this package, it does not extend DuduBase.
 */
package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.dao.db.BookViewLog;

import java.util.List;

public class DuduHistory {
    String myDate;

    public String getMyDate() {
        return myDate;
    }

    public void setMyDate(String myDate) {
        this.myDate = myDate;
    }

    List<BookViewLog> list;

    public List<BookViewLog> getList() {
        return list;
    }

    public void setList(List<BookViewLog> list) {
        this.list = list;
    }
}
