/*
 * A record filled only through setters; it has no getters, and its fields have package access.
 */
package com.qualenor.production.switchphone.models;

import java.util.Date;

/**
 * An image file found in a folder: its title, path and last change.
 */
public class Image {
    String title;
    String path;
    /**
     * A java.util.Date, which the setter stores by reference.
     */
    Date lastModified;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
