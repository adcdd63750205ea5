/*
 * Wraps the base context through LocaleManager.setLocale before the activity attaches it, so every
 * subclass resolves its resources in that locale.
 */
package com.qualenor.production.switchphone.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.qualenor.production.switchphone.localization.LocaleManager;

/**
 * Every screen starts in the saved language.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
