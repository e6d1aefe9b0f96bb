/*
 * Contract for a component that starts a book download.
 */
package com.ixlevex.hnm.dao;

public interface Downloader {

    public void downloadBook();

}
