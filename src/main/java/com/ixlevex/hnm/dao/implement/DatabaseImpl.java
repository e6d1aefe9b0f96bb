/*
 * Implements the Database interface, and both of its Boolean accessors simply return null.
 */
package com.ixlevex.hnm.dao.implement;

import com.ixlevex.hnm.dao.Database;

public class DatabaseImpl implements Database {
    @Override
    public Boolean getBookDownloaded() {
        return null;
    }

    @Override
    public Boolean setBookDownloaded() {
        return null;
    }
}
