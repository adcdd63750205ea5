/*
 * Plain data holder describing one folder row: its icon, its name, a total item count, a selected
 * item count and a size for the selected items. Values are stored as passed; nothing here keeps
 * the selected count within the total or recomputes the size.
 */
package com.qualenor.production.switchphone.models;

import android.graphics.drawable.Drawable;

public class DocumentFolders {
    Drawable folder_icon;
    String folder_name;
    int total_items;
    int selected_items;

    /**
     * Kept as a long, like the size totals in Directory and SelectedFiles, so large sums fit.
     */
    long selected_items_size;

    /**
     * Argument order puts the name before the icon, unlike the field order.
     */
    public DocumentFolders(String folder_name, Drawable folder_icon, int total_items, int selected_items, long selected_items_size) {
        this.folder_icon = folder_icon;
        this.folder_name = folder_name;
        this.total_items = total_items;
        this.selected_items = selected_items;
        this.selected_items_size = selected_items_size;
    }

    public Drawable getFolder_icon() {
        return folder_icon;
    }

    public void setFolder_icon(Drawable folder_icon) {
        this.folder_icon = folder_icon;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }

    public int getSelected_items() {
        return selected_items;
    }

    public void setSelected_items(int selected_items) {
        this.selected_items = selected_items;
    }

    public long getSelected_items_size() {
        return selected_items_size;
    }

    public void setSelected_items_size(long selected_items_size) {
        this.selected_items_size = selected_items_size;
    }
}
