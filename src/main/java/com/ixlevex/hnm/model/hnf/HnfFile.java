/*
 * Holds a single file string, exposed through one getter and one setter.
 */
package com.ixlevex.hnm.model.hnf;

public class HnfFile {
    String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
