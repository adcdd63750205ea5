/*
 * The application applies the saved language as soon as its base context arrives, and keeps itself
 * in a static field for callers that have no context.
 */
package com.qualenor.production.switchphone.localization;

import android.app.Application;
import android.content.Context;

/**
 * The application: starts in the saved language and hands its context to code that has none.
 */
public class MultiLanguageApp extends Application {
    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        // The language is applied before super.attachBaseContext, so the application's resources
        // use it from the start.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        // Returns null until onCreate has run.
        return context;
    }
}
