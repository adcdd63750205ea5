/*
 * Turns a stored language code into the locale of a context's resources. setLocale reads the code
 * from SharedPrefs, and setNewLocale writes a new one first; both then go through updateResources.
 * That method sets the process-wide default Locale and rewrites the given context's Resources
 * configuration in place, then returns the very context it was given.
 */
package com.qualenor.production.switchphone.localization;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.qualenor.production.switchphone.utils.SharedPrefs;

import java.util.Locale;

/**
 * Applies the language kept in SharedPrefs to a context's resources.
 */
public class LocaleManager {

    /**
     * The codes are bare language codes with no region. A code's index equals its spinner
     * position, so "en" is 3 and "fr" is 4, as the settings test checks.
     */
    public interface LocaleDef {
        /**
         * In the order of the settings spinner, so that a code's index is its spinner position.
         */
        String[] SUPPORTED_LOCALES = {"ar", "da", "nl", "en", "fr", "de", "hi", "it", "ja", "ko",
                "no", "fa", "pt", "ru", "es", "th", "tr", "uk", "fy"};
    }

    public static Context setLocale(Context context) {
        return updateResources(context, new SharedPrefs(context).getLanguage());
    }

    /**
     * Stores the language and applies it. The screen is recreated only when the language changed,
     * because a spinner reports its restored selection too.
     */
    public static Context setNewLocale(Activity activity, String language) {
        SharedPrefs prefs = new SharedPrefs(activity);
        // Compared before the write, because after setLanguage the stored value would always equal
        // the argument.
        boolean changed = !language.equals(prefs.getLanguage());
        prefs.setLanguage(language);
        Context context = updateResources(activity, language);
        if (changed) {
            // recreate rebuilds the screen so that its views are inflated again with the changed
            // resources.
            activity.recreate();
        }
        return context;
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not only for this context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration is changed and written back, so every other setting
        // of the resources stays as it was.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
