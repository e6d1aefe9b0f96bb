/*
 * Defines a LitePal-backed record of a book viewing, holding the book, its JSON, a date string, an
 * index, a view count, seconds viewed and creation time. Each of these is exposed through a plain
 * getter and setter.
 */
package com.ixlevex.hnm.dao.db;

import java.util.Date;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class BookViewLog extends LitePalSupport {

    public static void markBookViewed(String bookJSON) {

    }

    public static List<BookViewLog> lastRead() {
        return null;
    }

    /**
     * LitePal treats a field named id as the primary key and fills it when the record is first
     * saved.
     */
    private long id;
    String book;
    String json;
    String myDate;
    Integer bookIndex;
    Integer viewNum;
    Integer viewSec;
    Date ctime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getMyDate() {
        return myDate;
    }

    public void setMyDate(String myDate) {
        this.myDate = myDate;
    }

    public Integer getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(Integer bookIndex) {
        this.bookIndex = bookIndex;
    }

    public Integer getViewNum() {
        return viewNum;
    }

    public void setViewNum(Integer viewNum) {
        this.viewNum = viewNum;
    }

    public Integer getViewSec() {
        return viewSec;
    }

    public void setViewSec(Integer viewSec) {
        this.viewSec = viewSec;
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }
}
