/*
 * Shows the images of one directory as a three-column grid of thumbnails for selection, each with
 * a name, a size and a checkbox bound to a shared FileToBeSent's selected flag. onCreateView finds
 * the directory for the path argument in SelectionActivity.imageFiles and takes its files. An
 * AsyncTask then reloads that list off the main thread, and onPostExecute installs ImageAdapter
 * and hides the loading panel. Tapping a thumbnail toggles its checkbox, which writes the flag,
 * while a long press opens the image in an external viewer. The back key returns to
 * FilesImageFrag.
 */
package com.qualenor.production.switchphone.fragments;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.models.Directory;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.models.Image;
import com.qualenor.production.switchphone.utils.HelperClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Photos extends Fragment {

LinearLayout photoLinearLayout;
RecyclerView mRecyclerView;
/**
 * Replaced first in onCreateView and again in doInBackground; the adapter gets whichever list is
 * current when onPostExecute runs.
 */
List<FileToBeSent> mImagesList=new ArrayList<>();
AsyncTaskRunner asyn;
RelativeLayout progress;
Directory dir;
String path;

@Override
public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // The Directory comes from the shared image group, so checkbox changes in this grid alter that
    // group's files.
    path=getArguments().getString("path");
    dir=SelectionActivity.imageFiles.getDirWhere(path);

    View view = inflater.inflate(R.layout.fragment_photos, container, false);

    mRecyclerView = view.findViewById(R.id.photos_recycler);
    photoLinearLayout = view.findViewById(R.id.photo_linear_layout);
    progress = view.findViewById(R.id.photo_loadingPanel);

    mImagesList = dir.getDirectoryFiles();
    asyn = new AsyncTaskRunner();
    asyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    return view;
}

/**
 * Collects the photos directly inside target, skipping subdirectories and any file
 * HelperClass.isPhoto rejects, and records the name, absolute path and modification date; the
 * context argument is not read.
 */
private List<Image> getAllShownImagesPath(Context context, String target) {
    File dir = new File(target);
    List<Image> imageList = new ArrayList<Image>();
    for (File file : dir.listFiles()) {
        if (!file.isDirectory() && HelperClass.isPhoto(file.getPath())) {
            Date lastModified = new Date(file.lastModified());
            Image image = new Image();
            image.setTitle(file.getName());
            image.setLastModified(lastModified);
            image.setPath(file.getAbsolutePath());
            imageList.add(image);
        }
    }
    return imageList;
}

    @Override
    public void onResume() {

        super.onResume();
        // As in the music screen, the listener consumes every key event and navigates only when
        // back is released.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((SelectionActivity) getActivity()).createFrag(new FilesImageFrag());
                    }
                }
                return true;
            }
        });
    }

private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        try {
// Reloads the directory's files on the worker thread; on failure the exception is printed and the
// list keeps the value set in onCreateView.
mImagesList = dir.getDirectoryFiles();

        } catch (Exception e) {
        e.printStackTrace();
    }
        return null;
}

    @Override
    protected void onPostExecute(Void o) {
        try {
        // The layout manager is set together with the adapter, and until then the recycler stays
        // hidden.
        mRecyclerView.setAdapter(new ImageAdapter(getActivity(), mImagesList));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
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

public class ImageAdapter extends RecyclerView.Adapter<MyViewHolder> {
    private List<FileToBeSent> imagesList;
    private Activity context;

    public ImageAdapter(Activity context, List<FileToBeSent> imagesList) {
        this.context = context;
        this.imagesList = imagesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_photo_grid, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        // Holders here are recycled, so every bind resets the checkbox, name, size and thumbnail
        // from the item at this position.
        myViewHolder.checkBox.setChecked(imagesList.get(position).isSelected());
        myViewHolder.info.setText(imagesList.get(position).getName());
        //calculate size of file
        String size = HelperClass.getFileSizeIntoProperString(new File(imagesList.get(position).getPath()).length());
        myViewHolder.photo_size.setText(size);

        try {

            // Glide loads the path asynchronously into the thumbnail, shows the loading drawable
            // meanwhile and crops the image to fill the cell.
            Glide.with(context).load(imagesList.get(position).getPath())
                    .placeholder(R.drawable.loading)
                    .centerCrop()
                    .into(myViewHolder.imgThumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears any listener left from this holder's previous position before the new one is
        // attached below.
        myViewHolder.checkBox.setOnCheckedChangeListener(null);

        // A long press opens the file in a viewer for image types, through this app's FileProvider.
        // Returning true consumes the long click, so the tap toggle does not also fire.
        myViewHolder.imgThumb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The provider authority is the package name plus ".provider" and must be declared
                // with a path that covers the file, or getUriForFile throws
                // IllegalArgumentException; the read grant lets the viewer open the URI.
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                        new File(imagesList.get(position).getPath())), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        myViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    imagesList.get(position).setSelected(true);
                else
                    imagesList.get(position).setSelected(false);

            }
        });
        // A tap only flips the checkbox, and the change listener attached above then records the
        // new state on the model, so tap and checkbox stay in step.
        myViewHolder.imgThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myViewHolder.checkBox.isChecked())
                    myViewHolder.checkBox.setChecked(false);
                else
                    myViewHolder.checkBox.setChecked(true);

            }
        });


    }


    @Override
    public int getItemCount() {
        return imagesList.size();
    }


}


/**
 * Holder used by ImageAdapter, which looks up the four views of recycler_photo_grid once for each
 * inflated cell.
 */
class MyViewHolder extends RecyclerView.ViewHolder {
    ImageView imgThumb;
    CheckBox checkBox;
    TextView info, photo_size;

    public MyViewHolder(View view) {
        super(view);
        imgThumb = view.findViewById(R.id.photo_thumb);
        checkBox = view.findViewById(R.id.photo_checkbox);
        info = view.findViewById(R.id.photo_info);
        photo_size = view.findViewById(R.id.photo_size_tv);
    }
}
}
