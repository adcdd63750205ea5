/*
 * Overrides only the data source and the fragment a folder row opens; rows, ticks and Back to
 * MainFragment come unchanged from FilesVideoFrag.
 */
package com.qualenor.production.switchphone.fragments;

import androidx.fragment.app.Fragment;

import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.SelectedFiles;

/**
 * The folders of SelectionActivity.imageFiles; a folder opens Photos.
 */
public class FilesImageFrag extends FilesVideoFrag {

    @Override
    SelectedFiles files() {
        return SelectionActivity.imageFiles;
    }

    @Override
    Fragment folderFragment() {
        return new Photos();
    }
}
