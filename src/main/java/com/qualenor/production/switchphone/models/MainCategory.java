/*
 * An immutable pair of a category name and its icon, set once in the constructor and read through
 * getters.
 */
package com.qualenor.production.switchphone.models;

import android.graphics.drawable.Drawable;

/**
 * A row of the main selection list: a category's name and icon.
 */
public class MainCategory {
    String categoryName;
    Drawable categoryIcon;

    /**
     * Neither argument is checked; a null is stored as given.
     */
    public MainCategory(String categoryName, Drawable categoryIcon) {
        this.categoryName = categoryName;
        this.categoryIcon = categoryIcon;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Drawable getCategoryIcon() {
        return categoryIcon;
    }
}
