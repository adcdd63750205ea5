/*
 * Changes only the data source and the fragment a folder row opens; everything else, including
 * Back to MainFragment, is FilesVideoFrag's.
 */
package com.qualenor.production.switchphone.fragments;

import androidx.fragment.app.Fragment;

import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.SelectedFiles;

/**
 * The folders of SelectionActivity.audioFiles; a folder opens Musics.
 */
public class FilesMusicFrag extends FilesVideoFrag {

    @Override
    SelectedFiles files() {
        return SelectionActivity.audioFiles;
    }

    @Override
    Fragment folderFragment() {
        return new Musics();
    }
}
