/*
 * Lets the user choose what to send from this phone and then hands the choice on to
 * SenderActivity. On creation, a background thread builds seven per-type SelectedFiles lists into
 * static fields, while MainFragment is shown in the placeholder. Other fragments are swapped into
 * that placeholder for each category. The send button does nothing until every list reports ready,
 * may show an interstitial ad first, and then merges the lists into allList. Pressing back opens a
 * dialog that can return to RoleActivity.
 */
package com.qualenor.production.switchphone.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.fragments.Applications;
import com.qualenor.production.switchphone.fragments.FilesDocFrag;
import com.qualenor.production.switchphone.fragments.FilesImageFrag;
import com.qualenor.production.switchphone.fragments.FilesMusicFrag;
import com.qualenor.production.switchphone.fragments.FilesVideoFrag;
import com.qualenor.production.switchphone.fragments.MainFragment;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.models.SelectedFiles;
import com.qualenor.production.switchphone.utils.FileTypes;
import com.qualenor.production.switchphone.utils.HelperClass;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;
import com.qualenor.production.switchphone.utils.updateutilites.WifiConnection;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectionActivity extends BaseActivity {

    /*
     * Connection related
     */
    WifiConnection wifiConnection;

    /*
     *  Connection parameters
     */
    String ssid;
    /**
     * Taken from the MessageSender singleton in onCreate; it is not used again in this class.
     */
    MessageSender messageSender;


    /**
     * These are static, so they outlive this activity instance and are reachable through the class
     * from fragments and other activities. Volatile, since other threads wait in a loop until the
     * background thread in onCreate has set them.
     */
    static public volatile SelectedFiles contactsFiles, calendarsFiles, videoFiles, imageFiles, audioFiles, docFiles, appFiles;
    /**
     * Created empty by the background thread in onCreate and refilled by mergeAllLists on each
     * send, so it holds only the current selection.
     */
    static public List<FileToBeSent> allList;
    /**
     * Container that every create...Frag method replaces the fragment in.
     */
    FrameLayout fragPlaceHolder;
    // initially, all views will be selected, because nothing has yet been selected.
    List<Boolean> booleanList;
    // list of Main category (Contacts, Messages, Music and so on)
    static public List<Boolean> selMainFoldBoolList;
    // Interstitial Ads
    InterstitialAd interstitialAd;
    /*
     * These boolean represent whether contacts are included or not.
     * Initailly, it is assumed that contacts would be included (true)
     */
    Boolean
            areContactsIncluded = true,
            areCallLogsIncluded = true,
            areMessagesIncluded = true;

    /**
     * Held in a field so that onDestroy can dismiss an exit dialog that is still showing.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_selection);
        wifiConnection = WifiConnection.getInstance(this);
        // Reads the "ssid" extra from the starting intent; it is null if the intent did not carry
        // that extra.
        ssid = this.getIntent().getStringExtra("ssid");
        // Runs before the list thread starts, so the ad request begins and the static
        // selMainFoldBoolList is reset first.
        initViews();

        messageSender = MessageSender.getInstance();

        // build the per-type file lists off the main thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // the contacts and calendar lists read the files that these write
                HelperClass.getContactsDetail(getApplicationContext());
                HelperClass.getCalendarEvent(getApplicationContext());
                // Each field becomes non-null only here, one after another, so areAllListsReady
                // stays false until the last one, appFiles, is assigned and all seven report
                // ready.
                contactsFiles = new SelectedFiles(getApplicationContext(), FileTypes.ContactsCsv);
                calendarsFiles = new SelectedFiles(getApplicationContext(), FileTypes.CalendarCsv);
                videoFiles = new SelectedFiles(getApplicationContext(), FileTypes.VideoType);
                audioFiles = new SelectedFiles(getApplicationContext(), FileTypes.AudioType);
                imageFiles = new SelectedFiles(getApplicationContext(), FileTypes.ImageType);
                docFiles = new SelectedFiles(getApplicationContext(), FileTypes.DocumentType);
                appFiles = new SelectedFiles(getApplicationContext(), FileTypes.ApplicationType);
                allList = new ArrayList<>();
            }
        });
        thread.start();

        // Runs at once, without waiting for the thread, so MainFragment appears while the lists
        // are still being built.
        createMainFrag();
    }

    /**
     * Each of these methods replaces whatever fragment is in the placeholder, and none adds to the
     * back stack. Only one category view exists at a time, and back goes to onBackPressed.
     */
    public void createMainFrag() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.my_placeholder, new MainFragment());
        ft.commit();
    }

    public void createVideoFrag() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.my_placeholder, new FilesVideoFrag());
        ft.commit();
    }

    public void createMusicFrag() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.my_placeholder, new FilesMusicFrag());
        ft.commit();
    }

    public void createPicturesFrag() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.my_placeholder, new FilesImageFrag());
        ft.commit();
    }

    public void createDocumentsFrag() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.my_placeholder, new FilesDocFrag());
        ft.commit();
    }

    public void createApplicationsFrag() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.my_placeholder, new Applications());
        ft.commit();
    }

    /**
     * Same as the fixed-type methods but takes any fragment the caller builds, for example one
     * needing arguments.
     */
    public void createFrag(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.my_placeholder, fragment);
        ft.commit();
    }

    void initViews() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        reqNewInterstitial();
        // The field is static, so without this reset a value from an earlier instance of this
        // activity would carry over.
        selMainFoldBoolList = null;
        fragPlaceHolder = findViewById(R.id.my_placeholder);

        // initially, all views will be selected, because nothing has yet been selected.
        booleanList = HelperClass.getAllValuesTrueList(HelperClass.generateMainCategoryList(this).size());

        Thread allFilesThread = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // The runnable is handed to AsyncTask's shared executor and run as a plain Runnable; its
        // body is empty.
        AsyncTask.execute(allFilesThread);
    }

    // merge all lists, anew on every send
    public void mergeAllLists() {
        // Clearing first stops a second send from appending every file twice.
        allList.clear();
        allList.addAll(contactsFiles.getFilesList());
        allList.addAll(calendarsFiles.getFilesList());
        allList.addAll(imageFiles.getFilesList());
        allList.addAll(videoFiles.getFilesList());
        allList.addAll(audioFiles.getFilesList());
        allList.addAll(docFiles.getFilesList());
        allList.addAll(appFiles.getFilesList());
    }

    /**
     * Compares paths with equals, so a match needs the exact same path string. It returns false on
     * an empty list.
     */
    public static Boolean isPathSelectedInTheList(List<FileToBeSent> list, String path) {
        for(FileToBeSent file: list) {
            if(file.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    public static void removeFileFromList(List<FileToBeSent> list, String path) {
        for(FileToBeSent file: list) {
            if(file.getPath().equals(path)) {
                // The break matters: removing inside a for-each and then continuing would throw
                // ConcurrentModificationException. Only the first entry with the path is removed.
                list.remove(file);
                break;
            }
        }
    }

    /**
     * Nothing is sent before every list is built. When an ad is loaded, merging and starting the
     * sender wait until the ad is closed. Otherwise they happen here straight away.
     */
    public void buttonOnClick(View view) {
        // Guards mergeAllLists, which reads all seven lists and allList.
        if (!areAllListsReady()) {
            Toast.makeText(this, "Still listing your files, please wait", Toast.LENGTH_SHORT).show();
            return;
        }
        if (interstitialAd.isLoaded()) {
            // In this branch the merge and the start of SenderActivity happen only in onAdClosed
            // below.
            interstitialAd.show();
        } else {

            // no ad ready: go straight on to sending
            mergeAllLists();

            Intent intent = new Intent(SelectionActivity.this, SenderActivity.class);
            startActivity(intent);
        }

        // A new listener replaces the old one on every click. When the ad closes it merges, starts
        // the sender and loads the next ad, so a later click can show an ad again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mergeAllLists();
                Intent intent = new Intent(SelectionActivity.this, SenderActivity.class);
                startActivity(intent);
                reqNewInterstitial();
            }
        });
    }

    public void reqNewInterstitial() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    public static boolean areAllListsReady() {
        // Null checks come first so isReady is never called on a list the background thread has
        // not yet created.
        if(contactsFiles != null
                && calendarsFiles != null
                && videoFiles != null
                && imageFiles != null
                && audioFiles != null
                && docFiles != null
                && appFiles != null
               ) {
            if(contactsFiles.isReady()
                    && calendarsFiles.isReady()
                    && videoFiles.isReady()
                    && imageFiles.isReady()
                    && audioFiles.isReady()
                    && docFiles.isReady()
                    && appFiles.isReady()
                    ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * It stops at the first false: [true, false, true] returns false at index 1. An empty list
     * gives count 0 equal to size 0 and returns true. A null element would throw when unboxed.
     */
    public static Boolean isAllTrue(List<Boolean> list) {
        int count = 0;
        for(Boolean b: list) {
            if(b) {
                count++;
            } else {
                return false;
            }
        }
        if(count == list.size()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is never called, so back always asks through the exit dialog.
        open_exit_panel();
    }

    public void open_exit_panel() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();

        // Inflated with a null parent because the dialog supplies the window the view is placed
        // in.
        View dialogView = inflater.inflate(R.layout.exit_layout, null);

        dialogBuilder.setView(dialogView);

        Button no = dialogView.findViewById(R.id.no);

        Button yes = dialogView.findViewById(R.id.yes);

        // Created before the listeners are set, so the click handlers can refer to the field.
        dialog = dialogBuilder.create();

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectionActivity.this, RoleActivity.class);
                // CLEAR_TOP brings an existing RoleActivity to the top and removes the activities
                // above it; finish also closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();

    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed and the reference is dropped before super.onDestroy.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
