/*
 * Pairs a size value with a readiness flag that the constructor always leaves false until setReady
 * changes it.
 */
package com.qualenor.production.switchphone.models;

public class FolderSize {
    /**
     * Both fields are public, so code can read or set them without the accessors.
     */
    public long folderSize;
    public boolean isReady=false;

    public FolderSize(long folderSize) {
        this.folderSize = folderSize;
        this.isReady=false;


    }

    public long getFolderSize() {
        return folderSize;
    }

    public void setFolderSize(long folderSize) {
        this.folderSize = folderSize;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }
}
