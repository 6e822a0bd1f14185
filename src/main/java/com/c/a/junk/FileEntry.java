/*
 * Pairs a file path with a numeric id; no method here reads the id back.
 */
package com.c.a.junk;

public class FileEntry {
    String path;
    long id;

    public String getPath() {
        return path;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
