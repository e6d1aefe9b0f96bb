/*
 * Holds a list of HnfFile entries in files, read and replaced through its getter and setter.
 */
package com.ixlevex.hnm.model.hnf;

import java.util.List;

public class HnfPackage {
    List<HnfFile> files;

    public List<HnfFile> getFiles() {
        return files;
    }

    public void setFiles(List<HnfFile> files) {
        this.files = files;
    }
}
