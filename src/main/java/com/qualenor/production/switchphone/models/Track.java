/*
 * Holds an audio file's title, path and date, set one at a time. It has no getters, and the fields
 * have package access.
 */
package com.qualenor.production.switchphone.models;

import java.util.Date;

/**
 * An audio file found in a folder: its title, path and date.
 */
public class Track {
    String title;
    String path;
    Date date;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
