/*
 * Shows progress while the selected items are sent and marks each category as done. onCreate binds
 * the views, reads sizes and counts from the static selections in SelectionActivity, fills the
 * per-category cards and totals, then runs MessageSender's receiver setup on a background thread.
 * The public methods updateProg, updateFileName and sendType take the running transfer state:
 * bytes sent, the current name, and one finished item of a category. updateProg opens
 * SendingFinished when the sent count equals total_size, and back or destroy closes the
 * MessageSender.
 */
package com.qualenor.production.switchphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.datatransfer.FileSender;
import com.qualenor.production.switchphone.models.FileToBeSent;
import com.qualenor.production.switchphone.utils.HelperClass;
import com.qualenor.production.switchphone.utils.SharedPrefs;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class SenderActivity extends BaseActivity {

    ProgressBar all_file_prog;
    TextView cur_file_n;
    TextView tv_totalSelectedSize;
    TextView tv_totalSending;
    TextView tv_percentSending;
    /**
     * Sum of the sizes of the selected entries in SelectionActivity.allList, read once in
     * onCreate; it is the divisor for the percentage in updateProg.
     */
    long totalSizeOfList;
    InterstitialAd interstitialAd;

    MessageSender messageSender;
    FileSender fileSender;

    /**
     * Last whole percentage computed by updateProg, shown as text beside the bar.
     */
    long progressStatus = 0;
    private Handler handler = new Handler();

    ImageView lav_call_img, lav_calend_img, lav_msg_img, lav_contct_img, lav_video_img, lav_img_img, lav_music_img, lav_docx_img, lav_apps_img;
    LottieAnimationView lav_call, lav_calend, lav_msg, lav_contct, lav_video, lav_img, lav_music, lav_docx, lav_apps;
    TextView percent, total, list_nb_pic, list_nb_music, list_nb_videos, list_nb_contact_rcvr, list_nb_msgs,
            list_nb_call, list_nb_cal, list_nb_doc, list_nb_apps;

    /**
     * Per-category byte sizes; total_size is their sum from calTotalSize and is both the total
     * shown on screen and the value that ends the transfer in updateProg.
     */
    long contactsSize = 0, messagesSize = 0, callLogsSize = 0, calendarSize = 0, videosSize = 0, audiosSize = 0, imagesSize = 0, appSize = 0, docsSize = 0, total_size = 0;
    /**
     * Selected item counts per category; a zero hides that category's card in setVisibleCv, and
     * sendType compares the sent counters against these.
     */
    int contactsNum = 0, messagesNum = 0, callLogsNum = 0, calendarNum = 0, videosNum = 0, audiosNum = 0, imagesNum = 0, appNum = 0, docsNum = 0;

    /**
     * Items reported through sendType so far, one counter per category.
     */
    int sentContactsNum = 0, sentMessagesNum = 0, sentCallLogsNum = 0, sentCalendarNum = 0, sentVideosNum = 0, sentAudiosNum = 0, sentImagesNum = 0, sentAppNum = 0, sentDocsNum = 0;
    CardView cv_contacts, cv_messages, cv_calendar, cv_callLogs, cv_musics, cv_videos, cv_photos, cv_documents, cv_application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender);
        // Keeps the display from sleeping for as long as this window is shown during the transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        all_file_prog = findViewById(R.id.all_file_prog);
        cur_file_n = findViewById(R.id.cur_file_n);
        tv_totalSelectedSize = findViewById(R.id.total_selected_itemSize);
        tv_totalSending = findViewById(R.id.total_sending);
        tv_percentSending = findViewById(R.id.percent_sending);
        // Reads the static list directly, so SelectionActivity must have filled allList before
        // this activity starts; later changes to the selection don't move the percentage base.
        totalSizeOfList = getTotalSizeOflist(SelectionActivity.allList);

        fileSender = new FileSender(this, "", 3078);
        // Obtained before the thread below starts, since that thread calls makeFileReciver on this
        // field.
        messageSender = MessageSender.getInstance();

        initViews();

        // The receiver setup runs on its own thread after a one-second pause, so onCreate returns
        // without waiting on it; an interrupted sleep only prints the trace and still goes on to
        // makeFileReciver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                messageSender.makeFileReciver();
            }
        }).start();


    }

    /**
     * Binds all widgets, starts loading an ad when ads are on, reads per-category sizes and counts
     * from SelectionActivity, then writes the card texts and hides empty cards.
     */
    void initViews() {
        list_nb_pic = findViewById(R.id.list_nb_pic);
        list_nb_music = findViewById(R.id.list_nb_music);
        list_nb_videos = findViewById(R.id.list_nb_videos);
        list_nb_contact_rcvr = findViewById(R.id.list_nb_contact_rcvr);
        list_nb_msgs = findViewById(R.id.list_nb_msgs);
        list_nb_call = findViewById(R.id.list_nb_call);
        list_nb_cal = findViewById(R.id.list_nb_cal);
        list_nb_doc = findViewById(R.id.list_nb_doc);
        list_nb_apps = findViewById(R.id.list_nb_apps);

        lav_call = findViewById(R.id.send_anim_call);
        lav_calend = findViewById(R.id.send_anim_calendar);
        lav_msg = findViewById(R.id.send_anim_msg);
        lav_contct = findViewById(R.id.send_anim_contact);
        lav_video = findViewById(R.id.send_anim_video);
        lav_img = findViewById(R.id.send_anim_photos);
        lav_music = findViewById(R.id.send_anim_music);
        lav_docx = findViewById(R.id.send_anim_docx);
        lav_apps = findViewById(R.id.send_anim_apps);

        lav_call_img = findViewById(R.id.send_anim_call_img);
        lav_calend_img = findViewById(R.id.send_anim_calendar_img);
        lav_msg_img = findViewById(R.id.send_anim_msg_img);
        lav_contct_img = findViewById(R.id.send_anim_contact_img);
        lav_video_img = findViewById(R.id.send_anim_video_img);
        lav_img_img = findViewById(R.id.send_anim_photos_img);
        lav_music_img = findViewById(R.id.send_anim_music_img);
        lav_docx_img = findViewById(R.id.send_anim_docx_img);
        lav_apps_img = findViewById(R.id.send_anim_apps_img);

        cv_contacts = findViewById(R.id.cv_contacts);
        cv_messages = findViewById(R.id.cv_messages);
        cv_calendar = findViewById(R.id.cv_calendar);
        cv_callLogs = findViewById(R.id.cv_callLogs);
        cv_musics = findViewById(R.id.cv_musics);
        cv_videos = findViewById(R.id.cv_videos);
        cv_photos = findViewById(R.id.cv_photos);
        cv_documents = findViewById(R.id.cv_documents);
        cv_application = findViewById(R.id.cv_application);
        // interstitialAd exists only when SharedPrefs.showAds is set; every later use of it, in
        // sendType and in the ad listeners, sits under the same check.
        if (SharedPrefs.showAds) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
            reqNewInterstitial();
        }

        //Size
        contactsSize = SelectionActivity.contactsFiles.getSize();
        calendarSize = SelectionActivity.calendarsFiles.getSize();
        videosSize = SelectionActivity.videoFiles.getSize();
        audiosSize = SelectionActivity.audioFiles.getSize();
        imagesSize = SelectionActivity.imageFiles.getSize();
        appSize = SelectionActivity.appFiles.getSize();
        docsSize = SelectionActivity.docFiles.getSize();
        // Needs the size fields above to be set first, since it only adds the fields together.
        calTotalSize();

        //Number
        calendarNum = SelectionActivity.calendarsFiles.getNumberOfEntries();
        videosNum = SelectionActivity.videoFiles.getNumOfSelecFile();
        audiosNum = SelectionActivity.audioFiles.getNumOfSelecFile();
        imagesNum = SelectionActivity.imageFiles.getNumOfSelecFile();
        appNum = SelectionActivity.appFiles.getNumOfSelecFile();
        docsNum = SelectionActivity.docFiles.getNumOfSelecFile();
        contactsNum = SelectionActivity.contactsFiles.getNumberOfEntries();

        // initViews runs from onCreate on the main thread, so this runnable executes at once
        // rather than being queued. Each card reads as a formatted size, a newline, then for
        // example "12 selected items".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list_nb_pic.setText(HelperClass.getFileSizeIntoProperString(imagesSize) + "\n" + imagesNum + " selected items");
                list_nb_music.setText(HelperClass.getFileSizeIntoProperString(audiosSize) + "\n" + audiosNum + " selected items");
                list_nb_videos.setText(HelperClass.getFileSizeIntoProperString(videosSize) + "\n" + videosNum + " selected items");
                list_nb_contact_rcvr.setText(HelperClass.getFileSizeIntoProperString(contactsSize) + "\n" + contactsNum + " selected items");
                list_nb_msgs.setText(HelperClass.getFileSizeIntoProperString(messagesSize) + "\n" + messagesNum + " selected items");
                list_nb_call.setText(HelperClass.getFileSizeIntoProperString(callLogsSize) + "\n" + callLogsNum + " selected items");
                list_nb_cal.setText(HelperClass.getFileSizeIntoProperString(calendarSize) + "\n" + calendarNum + " selected items");
                list_nb_doc.setText(HelperClass.getFileSizeIntoProperString(docsSize) + "\n" + docsNum + " selected items");
                list_nb_apps.setText(HelperClass.getFileSizeIntoProperString(appSize) + "\n" + appNum  + " selected items");
                tv_totalSelectedSize.setText("" + HelperClass.getFileSizeIntoProperString(total_size));
                // Runs after the counts are read so they decide which cards stay visible.
                setVisibleCv();
            }
        });
    }


    /**
     * Callable from any thread: the arithmetic runs in the caller and only the view writes are
     * posted to the UI thread. Example: 50 MB sent of a 200 MB totalSizeOfList gives 25, so the
     * bar is set to 25 and the text reads 25%.
     */
    public void updateProg( final long total_sent) {

        // With totalSizeOfList at 0, 0/0 gives NaN and the int casts turn it into 0; a positive
        // sent count over 0 gives Infinity, which the casts clamp to Integer.MAX_VALUE.
        final float Percentageused = ((float) total_sent / (float) totalSizeOfList) * 100F;
        progressStatus = (int)Percentageused;

        runOnUiThread(new Runnable() {
            public void run() {
                all_file_prog.setProgress((int) Percentageused);
                tv_percentSending.setText(progressStatus + "%");
                tv_totalSending.setText(HelperClass.getFileSizeIntoProperString(total_sent) + "/" +
                        HelperClass.getFileSizeIntoProperString(total_size));
            }
        });

        // Completion is decided by exact equality with total_size, not totalSizeOfList; a running
        // total that passes total_size without matching it opens nothing. The intent is started
        // from the calling thread, and this activity is not finished here.
        if (total_sent == total_size)
            startActivity(new Intent(SenderActivity.this, SendingFinished.class));
    }

    /**
     * Writes the view directly without runOnUiThread, so the caller has to be on the main thread.
     */
    public void updateFileName(final String filename) {
        cur_file_n.setText(filename);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds only the sizes of selected entries; an empty list, or one with nothing selected, gives
     * 0. Example: sizes 10, 20 and 30 with the 20 unselected give 40.
     */
    long getTotalSizeOflist(List<FileToBeSent> l) {
        long i = 0;
        for (final FileToBeSent file : l) {
            if (file.isSelected()) {
                i += file.getSize();
            }
        }
        return i;
    }

    void calTotalSize() {
        total_size = contactsSize + messagesSize + callLogsSize + calendarSize + videosSize + audiosSize + imagesSize + appSize + docsSize;
    }

    /**
     * Stores the sum of the nine item counts into total_size, the same field calTotalSize fills
     * with bytes.
     */
    void calTotalNumber() {
        total_size = contactsNum + messagesNum + callLogsNum + calendarNum + videosNum + audiosNum + imagesNum + appNum + docsNum;
    }


    /**
     * Only hides: a card whose count is 0 is set GONE and nothing here makes a card visible again,
     * so one call after the counts are read is enough.
     */
    public void setVisibleCv() {
        if (messagesNum == 0)
            cv_messages.setVisibility(View.GONE);
        if (callLogsNum == 0)
            cv_callLogs.setVisibility(View.GONE);
        if (contactsNum == 0)
            cv_contacts.setVisibility(View.GONE);
        if (calendarNum == 0)
            cv_calendar.setVisibility(View.GONE);
        if (videosNum == 0)
            cv_videos.setVisibility(View.GONE);
        if (imagesNum == 0)
            cv_photos.setVisibility(View.GONE);
        if (appNum == 0)
            cv_application.setVisibility(View.GONE);
        if (docsNum == 0)
            cv_documents.setVisibility(View.GONE);
        if (audiosNum == 0)
            cv_musics.setVisibility(View.GONE);
    }

    /**
     * Closes the message channel, then finishAffinity ends this activity and the ones beneath it
     * in the task, leaving the whole sending flow instead of returning to the selection screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (messageSender != null)
            messageSender.close();
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        // Also runs when the activity finishes after onBackPressed, so close may be called a
        // second time on the same sender.
        super.onDestroy();
        if (messageSender != null)
            messageSender.close();


    }



    /**
     * Records one finished item of the named category; the label must match a case exactly as
     * spelled here, and any other string falls to default and changes nothing. Contacts, calendar,
     * messages and call logs swap to the done icon on their first call; videos, audio, pictures
     * and applications swap only when the sent count equals the selected count. Example: with
     * videosNum 3, the third "Videos" call hides the animation and shows the image.
     */
    public void sendType(String type) {
        switch (type) {
            case "Contacts":
                if (SharedPrefs.showAds) {
                    // When an ad is loaded, the count and icon update wait for onAdClosed.
                    // Otherwise they happen at once. The listener is set only with an ad that
                    // shows, so an item sent while that ad is up keeps its update in place.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                sentContactsNum++;
                                lav_contct.setVisibility(View.GONE);
                                lav_contct_img.setVisibility(View.VISIBLE);
                                // Loading the next ad here is what lets a later item show one;
                                // until it loads, isLoaded is false and items update at once.
                                reqNewInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        sentContactsNum++;
                        lav_contct.setVisibility(View.GONE);
                        lav_contct_img.setVisibility(View.VISIBLE);
                    }
                } else {
                    sentContactsNum++;
                    lav_contct.setVisibility(View.GONE);
                    lav_contct_img.setVisibility(View.VISIBLE);
                }
                break;
            // Calendar has no ad path; the count and icon change on every call.
            case "Calender Data":
                sentCalendarNum++;
                lav_calend.setVisibility(View.GONE);
                lav_calend_img.setVisibility(View.VISIBLE);
                break;
            case "Videos":
                if (SharedPrefs.showAds) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                sentVideosNum++;
                                // Compared with ==, so the swap happens on the call that reaches
                                // videosNum; later calls only raise the count.
                                if (sentVideosNum == videosNum) {
                                    lav_video.setVisibility(View.GONE);
                                    lav_video_img.setVisibility(View.VISIBLE);
                                }

                                reqNewInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        sentVideosNum++;
                        if (sentVideosNum == videosNum) {
                            lav_video.setVisibility(View.GONE);
                            lav_video_img.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    sentVideosNum++;
                    if (sentVideosNum == videosNum) {
                        lav_video.setVisibility(View.GONE);
                        lav_video_img.setVisibility(View.VISIBLE);
                    }

                }
                break;
            // Audio and Documents never show an ad; they count up and swap the icon on the call
            // that reaches their selected count.
            case "Audio":
                sentAudiosNum++;
                if (sentAudiosNum == audiosNum) {
                    lav_music.setVisibility(View.GONE);
                    lav_music_img.setVisibility(View.VISIBLE);
                }
                break;
            case "Pictures":
                if (SharedPrefs.showAds) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                sentImagesNum++;
                                if (sentImagesNum == imagesNum) {
                                    lav_img.setVisibility(View.GONE);
                                    lav_img_img.setVisibility(View.VISIBLE);
                                }

                                reqNewInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        sentImagesNum++;
                        if (sentImagesNum == imagesNum) {
                            lav_img.setVisibility(View.GONE);
                            lav_img_img.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    sentImagesNum++;
                    if (sentImagesNum == imagesNum) {
                        lav_img.setVisibility(View.GONE);
                        lav_img_img.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case "Documents":
                sentDocsNum++;
                if (sentDocsNum == docsNum) {
                    lav_docx.setVisibility(View.GONE);
                    lav_docx_img.setVisibility(View.VISIBLE);
                }
                break;
            case "Applications":
                if (SharedPrefs.showAds) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                sentAppNum++;
                                if (sentAppNum == appNum) {
                                    lav_apps.setVisibility(View.GONE);
                                    lav_apps_img.setVisibility(View.VISIBLE);
                                }

                                reqNewInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        sentAppNum++;
                        if (sentAppNum == appNum) {
                            lav_apps.setVisibility(View.GONE);
                            lav_apps_img.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    sentAppNum++;
                    if (sentAppNum == appNum) {
                        lav_apps.setVisibility(View.GONE);
                        lav_apps_img.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Messages update immediately on each call, with no ad and no count check.
            case "Messages":
                sentMessagesNum++;
                lav_msg.setVisibility(View.GONE);
                lav_msg_img.setVisibility(View.VISIBLE);
                break;
            case "Call Logs":
                if (SharedPrefs.showAds) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                sentCallLogsNum++;
                                lav_call.setVisibility(View.GONE);
                                lav_call_img.setVisibility(View.VISIBLE);

                                reqNewInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        sentCallLogsNum++;
                        lav_call.setVisibility(View.GONE);
                        lav_call_img.setVisibility(View.VISIBLE);
                    }
                } else {
                    sentCallLogsNum++;
                    lav_call.setVisibility(View.GONE);
                    lav_call_img.setVisibility(View.VISIBLE);
                }


                break;
            // Unknown labels are ignored.
            default:
                break;
        }
    }

    /**
     * Starts an asynchronous load, so isLoaded stays false until it completes. interstitialAd must
     * already exist, so this is only reached when SharedPrefs.showAds is set.
     */
    public void reqNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


}
