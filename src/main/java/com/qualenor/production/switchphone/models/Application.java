/*
 * A plain holder filled through setters only; it has no getters, and its fields have package
 * access.
 */
package com.qualenor.production.switchphone.models;

import android.graphics.drawable.Drawable;

/**
 * An installed application: its label, package name, APK path and icon.
 */
public class Application {
    String appname;
    String pname;
    String path;
    /**
     * Stored by reference as given, with no size or null check.
     */
    Drawable icon;

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
