/*
 * Subclasses change only files() and previous(); the list setup, the row binding and Back handling
 * all stay here. Rows reuse FilesVideoFrag's listView and RowHolder, so file lists and folder
 * lists share one layout and row view.
 */
package com.qualenor.production.switchphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.utils.HelperClass;

import java.io.File;
import java.util.List;

/**
 * The files of one document group, named by the argument "name": icon, name, size and tick. Back
 * returns to FilesDocFrag. Applications lists the apps the same way.
 */
public class Docs extends Fragment {

    List<FileToBeSent> files() {
        // Needs the argument "name", set by whoever opens this fragment.
        return SelectionActivity.docFiles.getDirWhereName(getArguments().getString("name")).getDirectoryFiles();
    }

    Fragment previous() {
        return new FilesDocFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FilesVideoFrag.listView(inflater, container, new FileAdapter(files()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume because backTo needs the fragment's view, which exists only after
        // onCreateView.
        FilesVideoFrag.backTo(this, previous());
    }

    /**
     * Static, so it holds no fragment and Applications can reuse it; it never fills the row's
     * count view.
     */
    static class FileAdapter extends RecyclerView.Adapter<FilesVideoFrag.RowHolder> {
        private final List<FileToBeSent> files;

        FileAdapter(List<FileToBeSent> files) {
            this.files = files;
        }

        @Override
        public FilesVideoFrag.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilesVideoFrag.RowHolder(parent);
        }

        @Override
        public void onBindViewHolder(FilesVideoFrag.RowHolder holder, int position) {
            FileToBeSent file = files.get(position);
            holder.name.setText(file.getName());
            holder.icon.setImageDrawable(file.getIcon());
            // The size comes from the file's length on disk at bind time.
            holder.size.setText(HelperClass.getFileSizeIntoProperString(new File(file.getPath()).length()));
            // The old listener is removed first; otherwise restoring the tick of a recycled row
            // would change the file that row showed before.
            holder.tick.setOnCheckedChangeListener(null);
            holder.tick.setChecked(file.isSelected());
            // Ticking sets the selection on the FileToBeSent itself.
            holder.tick.setOnCheckedChangeListener((button, checked) -> file.setSelected(checked));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
