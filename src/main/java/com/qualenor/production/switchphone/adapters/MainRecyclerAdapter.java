/*
 * Shows each transfer category as a row with a checkbox, an item count and a size label, and keeps
 * those rows, a select-all checkbox and the static selection state on SelectionActivity in step.
 * Binding a row reads the category's current selection, count and size on a worker thread and
 * applies them on the main thread; the row's checkbox listener is attached only after that.
 * Ticking or unticking a row marks the shared category object, updates the labels and pushes the
 * new size and count through the MessageSender singleton. Tapping a row opens the category's
 * detail fragment on SelectionActivity, going through an interstitial ad first when
 * SharedPrefs.showAds is set.
 */
package com.qualenor.production.switchphone.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.fragments.MainFragment;
import com.qualenor.production.switchphone.models.AsyncTaskCallback;
import com.qualenor.production.switchphone.models.MainCategory;
import com.qualenor.production.switchphone.utils.Constants;
import com.qualenor.production.switchphone.utils.HelperClass;
import com.qualenor.production.switchphone.utils.SharedPrefs;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/**
 * Rows map one to one onto categories, and position indexes both categories and
 * SelectionActivity.selMainFoldBoolList. Both must therefore share the same order, and the static
 * list needs at least as many entries as getItemCount reports, or set(position, ...) throws.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.MyViewHolder> {
    List<MainCategory> categories = null;
    /**
     * Singleton through which every selection change is reported: ticking sends real sizes and
     * counts, and unticking sends zeros.
     */
    MessageSender messageSender = MessageSender.getInstance();
    /**
     * The constructor's context, cast to SelectionActivity; it is used to build ads, read
     * resources and open the detail fragments.
     */
    SelectionActivity selectionActivity;
    /**
     * One ad shared by all rows. Each onCreateViewHolder builds a new one and replaces this
     * reference, so clicks and reloads always act on the most recently created ad.
     */
    InterstitialAd interstitialAd;
    /**
     * Select-all checkbox owned by the caller; rows tick it when every entry of
     * selMainFoldBoolList is true and untick it otherwise.
     */
    CheckBox mainCheckBox;
    MainFragment frag;


    /**
     * The context is cast to SelectionActivity, so passing any other Context throws
     * ClassCastException here. The category list is stored as given, not copied.
     */
    public MainRecyclerAdapter(Context context, List<MainCategory> categories, List<Boolean> selMainFoldBoolList, CheckBox mainCheckBox) {
        this.categories = categories;
        this.mainCheckBox = mainCheckBox;
        selectionActivity = (SelectionActivity) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recycler_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // A new interstitial is created, and starts loading, for every holder, so the field ends
        // up holding the one from the last holder created. reqNewInterstitial must come after
        // setAdUnitId because it loads into this field.
        interstitialAd = new InterstitialAd(selectionActivity);
        interstitialAd.setAdUnitId(selectionActivity.getResources().getString(R.string.interstitial));
        reqNewInterstitial();

        return holder;
    }


    /**
     * position is a final parameter and is captured by every callback created here, so each
     * callback acts on the row as it was at bind time.
     */
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {

        // Built fresh on every bind. It is attached to the row's checkbox only after the worker
        // thread below has set the checkbox from the category state, so that programmatic
        // setChecked call does not run these branches.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    // The entry is set before isAllTrue so the check includes this row. For
                    // example, with three rows reading true, true, false, ticking the third makes
                    // all three true and the select-all box gets ticked.
                    SelectionActivity.selMainFoldBoolList.set(position, true);
                    if (SelectionActivity.isAllTrue(SelectionActivity.selMainFoldBoolList)) {
                        // isByProgram is true only for the duration of the setChecked call, which
                        // marks the select-all change as made by code rather than by a tap.
                        MainFragment.isByProgram = true;
                        mainCheckBox.setChecked(true);
                        MainFragment.isByProgram = false;

                    }

                    // The category name is read again from the list, and each branch below
                    // compares it with a Constants value. A name matching none of them only
                    // updates selMainFoldBoolList and the select-all box.
                    String categoryName = categories.get(position).getCategoryName();

                    // Contacts and calendar report their count through getNumberOfEntries, while
                    // the file categories below use getLength. In every branch the size is shown
                    // formatted but sent unformatted, as getSize returns it.
                    if (categoryName.equals(Constants.contacts)) {
                        SelectionActivity.contactsFiles.setSelected(true);
                        myViewHolder.items_selc.setText("" + SelectionActivity.contactsFiles.getNumberOfEntries());
                        myViewHolder.fol_size.setText("" + HelperClass.getFileSizeIntoProperString(SelectionActivity.contactsFiles.getSize()));
                        messageSender.sendContactsSize(SelectionActivity.contactsFiles.getSize(), SelectionActivity.contactsFiles.getNumberOfEntries());

                    } else if (categoryName.equals(Constants.messages)) {
                        // messages are not counted on selection
                    } else if (categoryName.equals(Constants.callLogs)) {
                        // call logs are not counted on selection
                    } else if (categoryName.equals(Constants.calendarData)) {
                        SelectionActivity.calendarsFiles.setSelected(true);
                        myViewHolder.items_selc.setText("" + SelectionActivity.calendarsFiles.getNumberOfEntries());
                        myViewHolder.fol_size.setText("" + HelperClass.getFileSizeIntoProperString(SelectionActivity.calendarsFiles.getSize()));
                        messageSender.sendCalenderSize(SelectionActivity.calendarsFiles.getSize(), SelectionActivity.calendarsFiles.getNumberOfEntries());

                    } else if (categoryName.equals(Constants.videos)) {
                        //Video
                        SelectionActivity.videoFiles.setSelected(true);
                        // Videos are counted on the main thread during the tap itself, unlike the
                        // audio, image, document and application branches, which count on a worker
                        // thread.
                        int items = SelectionActivity.videoFiles.getLength();
                        long size = SelectionActivity.videoFiles.getSize();
                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(size));
                        myViewHolder.items_selc.setText("" + items);
                        messageSender.sendVideosSize(size, items);

                    } else if (categoryName.equals(Constants.audios)) {
                        //Audio
                        // selected at the tap, so the thread cannot undo an untick that follows at once
                        SelectionActivity.audioFiles.setSelected(true);
                        // getLength and getSize run on a worker thread, and only the label updates
                        // are posted to the main looper, since views may be touched only there.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final int length = SelectionActivity.audioFiles.getLength();
                                final long size = SelectionActivity.audioFiles.getSize();
                                final String sz = HelperClass.getFileSizeIntoProperString(size);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myViewHolder.fol_size.setText("" + sz);
                                        myViewHolder.items_selc.setText("" + length);
                                    }
                                });

                                // Sent from the worker thread right after the post, so the message
                                // can go out before the labels change on screen.
                                messageSender.sendAudiosSize(size, length);
                            }
                        }).start();

                    } else if (categoryName.equals(Constants.pictures)) {
                        //images
                        SelectionActivity.imageFiles.setSelected(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final int length = SelectionActivity.imageFiles.getLength();
                                final long size = SelectionActivity.imageFiles.getSize();

                                // Here formatting happens inside the main-thread runnable, whereas
                                // the audio branch formats on the worker thread; the shown text is
                                // the same either way.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(size));
                                        myViewHolder.items_selc.setText("" + length);
                                    }
                                });
                                messageSender.sendImagesSize(size, length);

                            }
                        }).start();


                    } else if (categoryName.equals(Constants.documents)) {

                        //documents
                        SelectionActivity.docFiles.setSelected(true);
                        // Same worker-then-main-thread pattern as images: the counts are read off
                        // the main thread, the labels are posted back and the size is sent from
                        // the worker.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                final int length = SelectionActivity.docFiles.getLength();
                                final long size = SelectionActivity.docFiles.getSize();

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myViewHolder.fol_size.setText("" + HelperClass.getFileSizeIntoProperString(size));
                                        myViewHolder.items_selc.setText("" + length);
                                    }
                                });
                                messageSender.sendDocsSize(size, length);
                            }
                        }).start();


                    } else if (categoryName.equals(Constants.applications)) {


                        //applications
                        SelectionActivity.appFiles.setSelected(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                final int length = SelectionActivity.appFiles.getLength();
                                final long size = SelectionActivity.appFiles.getSize();

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(size));
                                        myViewHolder.items_selc.setText("" + length);
                                    }
                                });

                                // As in the other worker branches, the message is sent from the
                                // worker thread, not the main thread.
                                messageSender.sendAppsSize(size, length);

                            }
                        }).start();


                    }
                } else {
                    // Unticking sets the entry to false first, so isAllTrue is expected to fail
                    // and the select-all box is cleared.
                    SelectionActivity.selMainFoldBoolList.set(position, false);
                    if (!SelectionActivity.isAllTrue(SelectionActivity.selMainFoldBoolList)) {
                        MainFragment.isByProgram = true;
                        mainCheckBox.setChecked(false);
                        MainFragment.isByProgram = false;

                    }

                    String categoryName = categories.get(position).getCategoryName();

                    if (categoryName.equals(Constants.contacts)) {
                        SelectionActivity.contactsFiles.setSelected(false);
                        // Contacts, messages, call logs and calendar reset both labels to the
                        // plain text 0, while the file categories below show the formatted zero
                        // size.
                        myViewHolder.items_selc.setText("0");
                        myViewHolder.fol_size.setText("0");
                        messageSender.sendContactsSize(0, 0);


                    } else if (categoryName.equals(Constants.messages)) {
                        // Messages and call logs do nothing when ticked, but unticking them still
                        // resets their labels and sends a zero size and count.
                        myViewHolder.items_selc.setText("0");
                        myViewHolder.fol_size.setText("0");
                        messageSender.sendMessagesSize(0, 0);


                    } else if (categoryName.equals(Constants.callLogs)) {

                        myViewHolder.items_selc.setText("0");
                        myViewHolder.fol_size.setText("0");
                        messageSender.sendCallLogsSize(0, 0);


                    } else if (categoryName.equals(Constants.calendarData)) {
                        SelectionActivity.calendarsFiles.setSelected(false);
                        myViewHolder.items_selc.setText("0");
                        myViewHolder.fol_size.setText("0");
                        messageSender.sendCalenderSize(0, 0);

                    } else if (categoryName.equals(Constants.videos)) {
                        //Video
                        SelectionActivity.videoFiles.setSelected(false);
                        // The count and size go to zero right away on the main thread; no worker
                        // thread is needed because nothing is read from the category.
                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(0));
                        myViewHolder.items_selc.setText("0");
                        messageSender.sendVideosSize(0, 0);


                    } else if (categoryName.equals(Constants.audios)) {
                        //Audio
                        SelectionActivity.audioFiles.setSelected(false);
                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(0));
                        myViewHolder.items_selc.setText("0");
                        messageSender.sendAudiosSize(0, 0);


                    } else if (categoryName.equals(Constants.pictures)) {
                        //images
                        SelectionActivity.imageFiles.setSelected(false);
                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(0));
                        myViewHolder.items_selc.setText("0");
                        messageSender.sendImagesSize(0, 0);


                    } else if (categoryName.equals(Constants.documents)) {
                        //documents
                        SelectionActivity.docFiles.setSelected(false);
                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(0));
                        myViewHolder.items_selc.setText("0");
                        messageSender.sendDocsSize(0, 0);


                    } else if (categoryName.equals(Constants.applications)) {
                        //applications
                        SelectionActivity.appFiles.setSelected(false);
                        myViewHolder.fol_size.setText(HelperClass.getFileSizeIntoProperString(0));
                        myViewHolder.items_selc.setText("0");
                        messageSender.sendAppsSize(0, 0);


                    }
                }
            }
        };

        // Name and icon are set at once, while the checkbox, count and size wait for the worker
        // thread below.
        myViewHolder.itemName.setText(categories.get(position).getCategoryName());
        myViewHolder.icon.setImageDrawable(categories.get(position).getCategoryIcon());

        // One-element arrays let the anonymous Runnables below write results back, since captured
        // locals must be effectively final. The defaults false, 0 and 0 are what the row shows
        // when the category is not ready or matches none of the branches below, as with messages
        // and call logs.
        final String[] catName = {categories.get(position).getCategoryName()};
        final boolean[] isSelected = {false};
        final int[] numOfSelectedItems = {0};
        final long catSize[] = {0};

        // Reads the category state off the main thread, then updates the row on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This post is queued on the main looper before the final one, so the labels are
                // hidden before they are refilled and a recycled row does not briefly show another
                // category's numbers.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        myViewHolder.items_selc.setVisibility(View.GONE);
                        myViewHolder.fol_size.setVisibility(View.GONE);
                    }
                });

                // Each branch reads its category only when isReady is true. File categories report
                // getNumOfSelecFile as the count, while contacts and calendar report
                // getNumberOfEntries.
                if (catName[0].equals(Constants.contacts)) {
                    if (SelectionActivity.contactsFiles.isReady()) {
                        isSelected[0] = SelectionActivity.contactsFiles.isSelected();
                        numOfSelectedItems[0] = SelectionActivity.contactsFiles.getNumberOfEntries();
                        catSize[0] = SelectionActivity.contactsFiles.getSize();
                    }


                } else if (catName[0].equals(Constants.calendarData)) {
                    if (SelectionActivity.calendarsFiles.isReady()) {
                        isSelected[0] = SelectionActivity.calendarsFiles.isSelected();
                        numOfSelectedItems[0] = SelectionActivity.calendarsFiles.getNumberOfEntries();
                        catSize[0] = SelectionActivity.calendarsFiles.getSize();

                    }
                } else if (catName[0].equals(Constants.videos)) {

                    if (SelectionActivity.videoFiles.isReady()) {
                        isSelected[0] = SelectionActivity.videoFiles.isSelected();
                        numOfSelectedItems[0] = SelectionActivity.videoFiles.getNumOfSelecFile();
                        catSize[0] = SelectionActivity.videoFiles.getSize();
                    }


                } else if (catName[0].equals(Constants.audios)) {
                    if (SelectionActivity.audioFiles.isReady()) {
                        isSelected[0] = SelectionActivity.audioFiles.isSelected();
                        numOfSelectedItems[0] = SelectionActivity.audioFiles.getNumOfSelecFile();
                        catSize[0] = SelectionActivity.audioFiles.getSize();

                    }
                } else if (catName[0].equals(Constants.pictures)) {
                    if (SelectionActivity.imageFiles.isReady()) {
                        isSelected[0] = SelectionActivity.imageFiles.isSelected();
                        numOfSelectedItems[0] = SelectionActivity.imageFiles.getNumOfSelecFile();
                        catSize[0] = SelectionActivity.imageFiles.getSize();

                    }

                } else if (catName[0].equals(Constants.documents)) {
                    if (SelectionActivity.docFiles.isReady()) {
                        isSelected[0] = SelectionActivity.docFiles.isSelected();
                        numOfSelectedItems[0] = SelectionActivity.docFiles.getNumOfSelecFile();
                        catSize[0] = SelectionActivity.docFiles.getSize();

                    }

                } else if (catName[0].equals(Constants.applications)) {
                    if (SelectionActivity.appFiles.isReady()) {
                        isSelected[0] = SelectionActivity.appFiles.isSelected();
                        numOfSelectedItems[0] = SelectionActivity.appFiles.getNumOfSelecFile();
                        catSize[0] = SelectionActivity.appFiles.getSize();

                    }

                }

                // Runs on the main thread once all the reads above have finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the listener before setChecked keeps this programmatic change
                        // from running the tick or untick branches, which would resend sizes. The
                        // listener is reattached as the last step.
                        myViewHolder.checkBox.setOnCheckedChangeListener(null);
                        myViewHolder.checkBox.setChecked(isSelected[0]);
                        myViewHolder.items_selc.setText("" + numOfSelectedItems[0]);
                        myViewHolder.fol_size.setText("" + HelperClass.getFileSizeIntoProperString(catSize[0]));
                        myViewHolder.items_selc.setVisibility(View.VISIBLE);
                        myViewHolder.fol_size.setVisibility(View.VISIBLE);

                        // selMainFoldBoolList is brought in line with the category's own
                        // selection, so the select-all box reflects the stored data rather than
                        // the last tap. Both outcomes set the box explicitly.
                        SelectionActivity.selMainFoldBoolList.set(position, isSelected[0]);
                        if (SelectionActivity.isAllTrue(SelectionActivity.selMainFoldBoolList)) {
                            MainFragment.isByProgram = true;
                            mainCheckBox.setChecked(true);
                            MainFragment.isByProgram = false;

                        } else {
                            MainFragment.isByProgram = true;
                            mainCheckBox.setChecked(false);
                            MainFragment.isByProgram = false;
                        }
                        myViewHolder.checkBox.setOnCheckedChangeListener(listener);
                    }
                });

            }
        }).start();

        // Click handler on the whole row, separate from the checkbox. It opens a detail screen
        // only for videos, audio, pictures, documents and applications.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String categoryName = categories.get(position).getCategoryName();

                // contacts, messages, call logs and calendar have no detail screen
                if (categoryName.equals(Constants.contacts)) {

                } else if (categoryName.equals(Constants.videos)) {


                    // With ads on and the shared interstitial loaded, the ad is shown and the
                    // fragment opens from onAdClosed, which also starts loading the next ad. If
                    // the ad is not loaded, the fragment opens at once. The listener is set in
                    // both cases and replaces any earlier one, so a later close opens the category
                    // tapped last.
                    if (SharedPrefs.showAds) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            selectionActivity.createVideoFrag();
                        }

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                selectionActivity.createVideoFrag();
                                reqNewInterstitial();
                            }
                        });
                    } else {
                        // With ads off, the fragment opens directly and the interstitial is never
                        // shown.
                        selectionActivity.createVideoFrag();
                    }

                } else if (categoryName.equals(Constants.audios)) {


                    // Same ad flow as videos, ending in the music fragment.
                    if (SharedPrefs.showAds) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            selectionActivity.createMusicFrag();
                        }

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                selectionActivity.createMusicFrag();
                                reqNewInterstitial();
                            }
                        });
                    } else {
                        selectionActivity.createMusicFrag();
                    }

                } else if (categoryName.equals(Constants.pictures)) {


                    // Same ad flow as videos, ending in the pictures fragment.
                    if (SharedPrefs.showAds) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            selectionActivity.createPicturesFrag();
                        }

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                selectionActivity.createPicturesFrag();
                                reqNewInterstitial();
                            }
                        });
                    } else {
                        selectionActivity.createPicturesFrag();
                    }

                } else if (categoryName.equals(Constants.documents)) {

                    // Same ad flow as videos, ending in the documents fragment.
                    if (SharedPrefs.showAds) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            selectionActivity.createDocumentsFrag();
                        }

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                selectionActivity.createDocumentsFrag();
                                reqNewInterstitial();
                            }
                        });
                    } else {
                        selectionActivity.createDocumentsFrag();
                    }

                } else if (categoryName.equals(Constants.applications)) {

                    // Same ad flow as videos, ending in the applications fragment.
                    if (SharedPrefs.showAds) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            selectionActivity.createApplicationsFrag();
                        }

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                selectionActivity.createApplicationsFrag();
                                reqNewInterstitial();
                            }
                        });
                    } else {
                        selectionActivity.createApplicationsFrag();
                    }

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // categories is assigned in the constructor, so a null list passed there makes this throw
        // NullPointerException.
        return categories.size();
    }

    /**
     * Formats the current size of one of the five file categories. Any other name, including
     * contacts and calendar, yields the fixed text 0 KB without reading SelectionActivity.
     */
    private String getFolderSize(String category) {
        if (category.equals(Constants.videos)) {
            return HelperClass.getFileSizeIntoProperString(SelectionActivity.videoFiles.getSize());
        } else if (category.equals(Constants.audios)) {
            return HelperClass.getFileSizeIntoProperString(SelectionActivity.audioFiles.getSize());
        } else if (category.equals(Constants.pictures)) {
            return HelperClass.getFileSizeIntoProperString(SelectionActivity.imageFiles.getSize());
        } else if (category.equals(Constants.applications)) {
            return HelperClass.getFileSizeIntoProperString(SelectionActivity.appFiles.getSize());
        } else if (category.equals(Constants.documents)) {
            return HelperClass.getFileSizeIntoProperString(SelectionActivity.docFiles.getSize());
        } else {
            return "0 KB";
        }


    }

    /**
     * Loads into whichever interstitial the field holds at call time, so it depends on
     * onCreateViewHolder having created one; before that the field is null. onAdClosed calls it to
     * reload the same ad for the next tap.
     */
    public void reqNewInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * AsyncTask wrapper around getFolderSize. The size is computed in doInBackground and handed to
     * the callback's onSuccess on the main thread in onPostExecute. As an inner class, it reaches
     * getFolderSize through the enclosing adapter.
     */
    public class HelperUtility extends AsyncTask<Void, String, String> {
        String category;

        AsyncTaskCallback asyncTaskCallback;

        public HelperUtility(String s, AsyncTaskCallback asyncTaskCallback) {
            category = s;
            this.asyncTaskCallback = asyncTaskCallback;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... unused) {
            String size = getFolderSize(category);
            // Logs only the category name, not the computed size.
            Log.d("MyApp", "**** Information ***** \n" + category + "\n");
            return size;
        }

        @Override
        protected void onPostExecute(String string) {
            // A null callback given to the constructor fails here with NullPointerException, on
            // the main thread.
            asyncTaskCallback.onSuccess(string);
            super.onPostExecute(string);
        }

    }

    /**
     * Static, so it holds no adapter reference; it caches the views the adapter writes to.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView itemName;
        ImageView icon;
        TextView fol_size, items_selc;
        CheckBox checkBox;
        LottieAnimationView size_anim, items_anim;


        /**
         * Finds five views by id in main_recycler_item. Binding assumes each one exists in that
         * layout, since the adapter writes to all five without checks.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            icon = itemView.findViewById(R.id.item_icon);
            checkBox = itemView.findViewById(R.id.selection_checkbox);
            fol_size = itemView.findViewById(R.id.f_size);
            items_selc = itemView.findViewById(R.id.total_items);


        }

    }


}
