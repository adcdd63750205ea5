/*
 * Groups files under a name, a path and an icon, and derives counts, sizes and selection state
 * from the files' own selected flags. Selecting the directory sets each contained file's flag, so
 * the directory keeps no selection state of its own.
 */
package com.qualenor.production.switchphone.models;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Directory {

    String directoryName;
    String directoryPath;
    Drawable directory_icon;
    /**
     * Starts empty so addDirectoryFile works without first calling setDirectoryFiles; that setter
     * replaces the whole list.
     */
    List<FileToBeSent> directoryFiles = new ArrayList<>();

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public List<FileToBeSent> getDirectoryFiles() {
        return directoryFiles;
    }

    public void setDirectoryFiles(List<FileToBeSent> directoryFiles) {
        this.directoryFiles = directoryFiles;
    }

    public void addDirectoryFile(FileToBeSent file) {
        this.directoryFiles.add(file);
    }

    public int getTotalNumberOfFile() {
        return directoryFiles.size();
    }

    public int getSelectedNumberOfFiles() {
        int selectedfilesnum = 0;
        if (directoryFiles != null) {
            for (FileToBeSent filetobesent : directoryFiles) {
                if (filetobesent.isSelected())
                    selectedfilesnum++;
            }

        }

        return selectedfilesnum;
    }

    /**
     * True when every file is selected, so an empty directory also counts as selected because 0
     * equals 0.
     */
    public boolean isDirectorySelected() {
        if (getTotalNumberOfFile() == getSelectedNumberOfFiles())
            return true;
        else
            return false;
    }

    public void setSelected(boolean selected) {
        if (directoryFiles != null) {
            for (FileToBeSent file : directoryFiles) {
                file.setSelected(selected);
            }
        }
    }

    /**
     * Sums the current on-disk length of selected files only. File.length returns 0 for a missing
     * path, so such files add nothing to the total.
     */
    public long getDirSize() {
        long size = 0;
        if (directoryFiles != null) {
            for (FileToBeSent file : directoryFiles) {
                if (file.isSelected())
                {
                    File file_=new File(file.getPath());
                    size = size + file_.length();
                }
            }

        }
        return size;
    }

    public Drawable getDirectory_icon() {
        return directory_icon;
    }

    public void setDirectory_icon(Drawable directory_icon) {
        this.directory_icon = directory_icon;
    }
}
