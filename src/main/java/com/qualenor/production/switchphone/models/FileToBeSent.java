/*
 * A mutable record of one file in the transfer lists, with a getter and setter for each field.
 * Nothing here reads the disk, so the name, size, type and icon are whatever a caller stores.
 */
package com.qualenor.production.switchphone.models;

import android.graphics.drawable.Drawable;

/**
 * One file offered for transfer. It starts selected, because nothing has been unticked yet.
 */
public class FileToBeSent {
    String name;
    String path;
    String type;
    long size;
    /**
     * Starts true, so a file counts as chosen until setSelected(false) is called.
     */
    boolean selected = true;
    Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
