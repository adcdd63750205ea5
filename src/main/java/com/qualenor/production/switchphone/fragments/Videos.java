/*
 * Shows the video files of one directory as a three-column grid of selectable thumbnails. The
 * directory path comes from the fragment arguments and is looked up in the static
 * SelectionActivity.videoFiles collection, whose file list for that directory is handed to the
 * adapter. Loading runs through an AsyncTask whose background step does nothing: onPreExecute
 * hides the grid, and onPostExecute, on the UI thread, sets the adapter, hides the progress panel
 * and shows the grid. Each cell's checkbox writes its state into the item's selected flag, a tap
 * on the thumbnail toggles the box, and a long press opens the file in another app.
 */
package com.qualenor.production.switchphone.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.Directory;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.utils.HelperClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Videos extends Fragment {
    /**
     * The adapter holds this same list, so selection flags set in the grid are visible on these
     * FileToBeSent objects.
     */
    List<FileToBeSent> mVideoList = new ArrayList<>();
    AsyncTaskRunner asyn;
    Directory dir;
    RelativeLayout progress;
    String path;
    RecyclerView mRecyclerView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires a "path" argument, and getArguments() must be non-null when the view is
        // created.
        path = getArguments().getString("path");
        dir = SelectionActivity.videoFiles.getDirWhere(path);
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        progress = view.findViewById(R.id.video_loadingPanel);
        mRecyclerView = view.findViewById(R.id.videos_recycler);
        // 3 is the span count, which gives three thumbnails per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mVideoList = dir.getDirectoryFiles();
        asyn = new AsyncTaskRunner();
        // Runs on the thread pool executor so the task does not queue behind other AsyncTasks on
        // the default serial executor.
        asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or it never receives the
        // key events handled by the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one back press switches to FilesVideoFrag once,
                // rather than once for the down event and again for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((SelectionActivity)getActivity()).createFrag(new FilesVideoFrag());
                }

                // Returns true for every key and action, so the view consumes all key events while
                // it has focus, not only back.
                return true;
            }
        });

    }

    private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void...params) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Any exception while building or showing the grid is printed, and the progress panel
            // then stays visible.
            try {
                VideoRecyclerAdapter adapter = new VideoRecyclerAdapter(getActivity(), mVideoList);
                mRecyclerView.setAdapter(adapter);
                progress.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        protected void onPreExecute() {
            try {
                mRecyclerView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView vidThumb;
        CheckBox vidCheckBox;
        TextView vidInfo,size_tv;

        public MyViewHolder(View holder) {
            super(holder);
            vidThumb = holder.findViewById(R.id.video_thumb);
            vidCheckBox = holder.findViewById(R.id.video_checkbox);
            vidInfo = holder.findViewById(R.id.video_info);
            size_tv = holder.findViewById(R.id.size_text);
        }

    }

    private class VideoRecyclerAdapter extends RecyclerView.Adapter <MyViewHolder> {

        private Activity context;
        private List <FileToBeSent> videosList;

        public VideoRecyclerAdapter(Activity activity, List <FileToBeSent> videosList) {
            this.context = activity;
            this.videosList = videosList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_video_grid, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                // Glide loads a frame from the file path into the thumbnail and shows the loading
                // drawable until it arrives. A failure to start the request is ignored, and the
                // cell still binds.
                Glide.with(context).load(videosList.get(position).getPath()).placeholder(R.drawable.loading).centerCrop().into(holder.vidThumb);
            } catch (Exception e) {
            }
            // Holders are recycled, so the listener from an earlier position is removed before
            // setChecked below restores this item's state. Otherwise, restoring the state would
            // write it into the earlier item.
            holder.vidCheckBox.setOnCheckedChangeListener(null);
            holder.vidThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the box fires its change listener, which updates the item's
                    // selected flag.
                    if (holder.vidCheckBox.isChecked()) {
                        holder.vidCheckBox.setChecked(false);
                    } else {
                        holder.vidCheckBox.setChecked(true);

                    }
                }
            });
            // File.length() returns 0 for a missing file, so such an item shows the size formatted
            // from 0.
            holder.size_tv.setText(HelperClass.getFileSizeIntoProperString(new File(videosList.get(position).getPath()).length()));
            holder.vidCheckBox.setChecked(videosList.get(position).isSelected());
            holder.vidInfo.setText(videosList.get(position).getName());

            holder.vidThumb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // a viewer app reads the file through this app's FileProvider
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                            new File(videosList.get(position).getPath())), "video/*");
                    // Grants the receiving app read access to the content URI for this intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
            // Registered after the restore above, so only user changes and thumbnail taps reach
            // it. position is the index captured when this holder was bound.
            holder.vidCheckBox.
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b)
                            videosList.get(position).setSelected(true);
                        else
                            videosList.get(position).setSelected(false);
                    }
                });
        }

        @Override
        public int getItemCount() {
            return videosList.size();
        }
    }
}
