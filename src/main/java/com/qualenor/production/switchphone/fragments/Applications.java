/*
 * Overrides only the list source and the Back target. Docs supplies the layout, the row binding,
 * the ticks and Back handling, so ticking an app selects its FileToBeSent like any file.
 */
package com.qualenor.production.switchphone.fragments;

import androidx.fragment.app.Fragment;

import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.FileToBeSent;

import java.util.List;

/**
 * The installed apps of SelectionActivity.appFiles: icon, name, APK size and tick. Back returns to
 * MainFragment.
 */
public class Applications extends Docs {

    @Override
    List<FileToBeSent> files() {
        return SelectionActivity.appFiles.getFilesList();
    }

    @Override
    Fragment previous() {
        return new MainFragment();
    }
}
