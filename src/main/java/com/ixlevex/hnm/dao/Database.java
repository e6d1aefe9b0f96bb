/*
 * Contract for marking and reading whether the book has been downloaded.
 */
package com.ixlevex.hnm.dao;

public interface Database {
    Boolean setBookDownloaded();
    Boolean getBookDownloaded();
}
