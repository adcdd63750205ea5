/*
 * Holds the row plumbing that all selection lists share: listView builds the list, RowHolder finds
 * a row's views, and backTo makes the fragment's view handle Back. Subclasses override files() and
 * folderFragment() to pick their data and the fragment a row opens. FolderAdapter is inner, so it
 * calls those overrides and getActivity on the fragment that owns it. Ticks write straight to the
 * Directory objects, and the row then reads its size and count back from them.
 */
package com.qualenor.production.switchphone.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.Directory;
import com.qualenor.production.switchphone.models.SelectedFiles;
import com.qualenor.production.switchphone.utils.HelperClass;

import java.util.List;

/**
 * The folders of SelectionActivity.videoFiles, each with its name, tick, and the size and count of
 * its selected files. A folder opens Videos with the argument "path"; Back returns to MainFragment.
 * FilesImageFrag and FilesMusicFrag list their own folders the same way.
 */
public class FilesVideoFrag extends Fragment {

    /**
     * Read once, when the view is created.
     */
    SelectedFiles files() {
        return SelectionActivity.videoFiles;
    }

    /**
     * A new instance per click, so each opened folder gets its own arguments.
     */
    Fragment folderFragment() {
        return new Videos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return listView(inflater, container, new FolderAdapter(files().getDirectoryList()));
    }

    /**
     * A list of rows, as these fragments and Docs show.
     */
    static View listView(LayoutInflater inflater, ViewGroup container, RecyclerView.Adapter<RowHolder> adapter) {
        // Inflated without attaching; the container attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.files_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new MainFragment is made on every resume and used as the Back target.
        backTo(this, new MainFragment());
    }

    /**
     * Back, on key-up, shows the previous fragment, as Videos, Photos and Musics do. Every key
     * event that reaches the view is consumed.
     */
    static void backTo(Fragment fragment, Fragment previous) {
        // getView is null before onCreateView, so this must run after it.
        View view = fragment.getView();
        // The key listener gets events only while the view has focus, and in touch mode a view can
        // take focus only if it is focusable in touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only key-up acts, so one press navigates once; the key-down is consumed as well.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                ((SelectionActivity) fragment.getActivity()).createFrag(previous);
            }
            return true;
        });
    }

    /**
     * A main_recycler_item row: icon, name, count, size and tick.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, count, size;
        CheckBox tick;

        RowHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recycler_item, parent, false));
            icon = itemView.findViewById(R.id.item_icon);
            name = itemView.findViewById(R.id.item_name);
            count = itemView.findViewById(R.id.total_items);
            size = itemView.findViewById(R.id.f_size);
            tick = itemView.findViewById(R.id.selection_checkbox);
        }
    }

    /**
     * Inner rather than static, so clicks reach this fragment's folderFragment and activity.
     */
    class FolderAdapter extends RecyclerView.Adapter<RowHolder> {
        private final List<Directory> folders;

        FolderAdapter(List<Directory> folders) {
            this.folders = folders;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(parent);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Directory folder = folders.get(position);
            holder.name.setText(folder.getDirectoryName());
            holder.icon.setImageDrawable(folder.getDirectory_icon());
            // Size and count are those of the folder's selected files.
            showSelection(holder, folder);
            // The recycled row's listener goes first, so restoring the tick changes no folder.
            holder.tick.setOnCheckedChangeListener(null);
            holder.tick.setChecked(folder.isDirectorySelected());
            holder.tick.setOnCheckedChangeListener((button, checked) -> {
                // Ticking selects or clears the whole folder, then the row reads its totals again.
                folder.setSelected(checked);
                showSelection(holder, folder);
            });
            holder.itemView.setOnClickListener(v -> {
                Bundle args = new Bundle();
                // The folder's path goes to the new fragment as the argument "path".
                args.putString("path", folder.getDirectoryPath());
                Fragment files = folderFragment();
                files.setArguments(args);
                ((SelectionActivity) getActivity()).createFrag(files);
            });
        }

        private void showSelection(RowHolder holder, Directory folder) {
            holder.size.setText(HelperClass.getFileSizeIntoProperString(folder.getDirSize()));
            // Joined into a String because setText with an int would look the number up as a
            // string resource id.
            holder.count.setText("" + folder.getSelectedNumberOfFiles());
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }
}
