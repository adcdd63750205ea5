/*
 * Lists the audio files of one directory for selection, with each row showing a name, a size and a
 * checkbox tied to the file's selected flag. onCreateView reads the directory path from the
 * arguments, finds the directory in SelectionActivity.audioFiles and takes its file list. It then
 * runs an AsyncTask whose empty background step leads to onPostExecute, which attaches the adapter
 * and hides the loading panel. The adapter writes checkbox changes straight into the shared
 * FileToBeSent objects, so selections stay in audioFiles after leaving. In onResume the back key
 * replaces this screen with FilesMusicFrag.
 */
package com.qualenor.production.switchphone.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.Directory;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.models.Track;
import com.qualenor.production.switchphone.utils.HelperClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Musics extends Fragment {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, length, size;
        public ImageView musicIcon;
        public CheckBox musicCheckbox;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.track_title);
            size = view.findViewById(R.id.track_size);
            musicCheckbox = view.findViewById(R.id.music_checkbox);
        }
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private List<FileToBeSent> musicsList;
        private Activity context;

        public RecyclerViewAdapter(Activity context, List<FileToBeSent> musicsList) {
            this.context = context;
            this.musicsList = musicsList;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_music_item, parent, false);

            MyViewHolder v = new MyViewHolder(itemView);
            // Holders are never recycled, so each one stays bound to a single position and the
            // position captured by its checkbox listener stays correct, at the cost of a new view
            // for every row.
            v.setIsRecyclable(false);
            return v;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            String title = musicsList.get(position).getName();
            //calculate size of file
            String size = HelperClass.getFileSizeIntoProperString(new File(musicsList.get(position).getPath()).length());

            holder.title.setText(title);
            holder.size.setText(size);

            // The state is restored before the listener is attached, so setting it does not write
            // back to the model.
            holder.musicCheckbox.setChecked(musicsList.get(position).isSelected());
            holder.musicCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        musicsList.get(position).setSelected(true);
                    else
                        musicsList.get(position).setSelected(false);

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the fragment's mAudioList, which is the same list that onPostExecute passes
            // to this adapter.
            return mAudioList.size();
        }
    }


    RecyclerView recyclerView;
    List<FileToBeSent> mAudioList = new ArrayList<>();
    MediaPlayer mediaPlayer = new MediaPlayer();
    AsyncTaskRunner asyn;
    RelativeLayout progress;
    FrameLayout frameLayout;
    Directory dir;
    String path;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment needs a Bundle with a path key. The Directory comes from the shared audio
        // group, so row selections change that group's files.
        path = getArguments().getString("path");
        dir = SelectionActivity.audioFiles
                .getDirWhere(path);

        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        progress = rootView.findViewById(R.id.music_loadingPanel);
        recyclerView = rootView.findViewById(R.id.music_recyclerview);
        frameLayout = rootView.findViewById(R.id.container);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAudioList = dir.getDirectoryFiles();
        asyn = new AsyncTaskRunner();
        // Runs on the thread pool rather than the serial executor; because doInBackground does
        // nothing, the effect is to move adapter setup to a later main-thread pass.
        asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }


    /**
     * Scans one directory level and keeps the non-directory files that HelperClass.isAudio
     * accepts, with name, absolute path and modification time; listFiles returns null for a path
     * that is not a readable directory.
     */
    List<Track> getAllMusicTracks(String target) {
        File dir = new File(target);
        List<Track> songList = new ArrayList<Track>();
        for (File file : dir.listFiles()) {
            if (!file.isDirectory() && HelperClass.isAudio(file.getPath())) {
                Date lastModified = new Date(file.lastModified());
                Track track = new Track();
                track.setTitle(file.getName());
                track.setDate(lastModified);
                track.setPath(file.getAbsolutePath());
                songList.add(track);
            }
        }
        return songList;
    }


    /**
     * Turns a millisecond string into m:ss and drops the leftover milliseconds, e.g. "125000"
     * gives 125 s, which is 2 min and 5 s, padded to 2:05. A non-numeric string throws
     * NumberFormatException.
     */
    private String setCorrectDuration(String duration_string) {
        String correctDuration = null;
        int duration = 0;
        if (Integer.valueOf(duration_string) != null)
            duration = (Integer.valueOf(duration_string) / 1000);

        int min = duration / 60;
        int sec = duration % 60;

        if (sec < 10) {
            correctDuration = String.valueOf(min) + ":0" + String.valueOf(sec);
        } else {
            correctDuration = String.valueOf(min) + ":" + String.valueOf(sec);
        }
        return correctDuration;
    }

    /**
     * Picks the unit from the byte count and rounds to two decimals: "512" gives 512.0B, "2048"
     * gives 2.0KB and "1536000" gives 1.46MB; null gives Unknown.
     */
    public String getFileSize(String length_str) {
        String file_size = "Unknown";
        if (length_str != null) {
            double length = Double.parseDouble(length_str);
            if (length < 1024) {
                file_size = String.valueOf(length).concat("B");
            } else if (length >= 1024 && length < (1024 * 1024)) {
                length = length / 1024;
                length = Math.round(length * 100.0) / 100.0;
                file_size = String.valueOf(length).concat("KB");
            } else {
                length = length / (1024.0 * 1024.0);
                length = Math.round(length * 100.0) / 100.0;
                file_size = String.valueOf(length).concat("MB");
            }
        }
        return file_size;
    }

    private class AsyncTaskRunner extends AsyncTask< Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;

        }

        /**
         * If any step throws, the exception is printed and the later steps are skipped, so the
         * loading panel can stay visible.
         */
        @Override
        protected void onPostExecute(Void o) {
            try {
                recyclerView.setAdapter(new RecyclerViewAdapter(getActivity(), mAudioList));
                recyclerView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the list before loading, so it appears only once it has its adapter.
         */
        @Override
        protected void onPreExecute() {
            recyclerView.setVisibility(View.GONE);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so its key listener gets key events. The listener returns true
        // for every key and action, consuming them all, and only releasing back navigates to
        // FilesMusicFrag.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((SelectionActivity) getActivity()).createFrag(new FilesMusicFrag());
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the player that was created with the fragment; this class never starts playback
        // with it.
        mediaPlayer.release();
        super.onDestroy();
    }
}
