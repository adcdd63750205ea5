/*
 * Shows the top-level list of transfer categories, with a select-all checkbox, a send button and a
 * connected-device label, and keeps SelectionActivity's static selection state in step with it.
 * onCreateView registers the fragment as MessageSender's connection listener, then calls
 * initViews. initViews builds the adapter over HelperClass's category list and the shared
 * per-category boolean list. Toggling select-all rewrites every file group's selected flag and the
 * boolean list, redraws the rows and sends sizes through MessageSender. onResume waits on a
 * background thread for all lists to be ready before revealing the content, and redraws single
 * rows as each list finishes.
 */
package com.qualenor.production.switchphone.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.SelectionActivity;
import com.qualenor.production.switchphone.adapters.MainRecyclerAdapter;
import com.qualenor.production.switchphone.interfaces.ListReadyListener;
import com.qualenor.production.switchphone.listeners.MessageRecieverConnectionListener;
import com.qualenor.production.switchphone.models.MainCategory;
import com.qualenor.production.switchphone.models.SelectedFiles;
import com.qualenor.production.switchphone.utils.HelperClass;
import com.qualenor.production.switchphone.utils.SharedPrefs;
import com.qualenor.production.switchphone.utils.updateutilites.MessageSender;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends Fragment implements MessageRecieverConnectionListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach, so
     * onButtonPressed does nothing while detached or under another host.
     */
    private OnFragmentInteractionListener mListener;
    View view;
    RecyclerView mainRecycler;
    MainRecyclerAdapter adapter;
    /**
     * Static, so shared by every instance: while it is true, the select-all listener may still
     * show an ad but does not push the change to the category selections.
     */
    public static Boolean isByProgram = false;
    RelativeLayout loading_items_pb, main_Rlayout;
    TextView connected_dev;
    /**
     * Built in initViews; its order is the adapter's row order, which onListReady relies on to
     * turn a list name into a row index.
     */
    List<MainCategory> mainCatList;
    CheckBox selectAll;
    MessageSender messageSender;
    Button btn_send;
    InterstitialAd interstitialAd;
    FrameLayout fragPlaceHolder;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String param1, String param2) {
        // Packs both strings into the argument Bundle, which the framework keeps across
        // recreation, and onCreate reads them back.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built through the empty constructor rather
        // than newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);

        main_Rlayout = view.findViewById(R.id.main_Rlayout);
        messageSender = MessageSender.getInstance();
        messageSender.setConnectionListener(this);


        // initViews must run before the label text is set because it is what assigns connected_dev
        // and the other view fields from view.
        initViews();

        connected_dev.setText("Waiting For Device to Connect");
        // The interstitial is created and its first load is requested here, so an ad may already
        // be loaded the first time select-all is toggled.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));
        reqNewInterstitial();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }


    void initViews() {
        fragPlaceHolder = view.findViewById(R.id.my_placeholder);
        mainRecycler = view.findViewById(R.id.main_recycler);
        connected_dev = view.findViewById(R.id.connected_dev);

        selectAll = view.findViewById(R.id.selection_checkbox_all);
        loading_items_pb = view.findViewById(R.id.loading_items_pb);
        btn_send = view.findViewById(R.id.proceed_button1);

        mainRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mainCatList = HelperClass.generateMainCategoryList(getContext());


        // The shared list is created only when it is null, so earlier selections survive a rebuild
        // of this view; a fresh list holds one true per category, e.g. 7 categories give seven
        // trues.
        if (SelectionActivity.selMainFoldBoolList == null)
            SelectionActivity.selMainFoldBoolList = getAllValuesTrueList(mainCatList.size());

        // setChecked runs before the change listener is attached below, so this initial tick
        // neither propagates the selection nor shows an ad.
        selectAll.setChecked(true);

        // The adapter keeps the boolean list object that exists now; when select-all later assigns
        // a new list to SelectionActivity.selMainFoldBoolList, this class does not hand that new
        // list to the adapter.
        adapter = new MainRecyclerAdapter(getContext(), mainCatList, SelectionActivity.selMainFoldBoolList, selectAll);
        mainRecycler.setAdapter(adapter);


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendButtonClick(v);
            }
        });


        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When ads are enabled, each toggle shows the interstitial only if a load has
                // finished, and the close listener requests the next ad so one can be ready for a
                // later toggle.
                if (SharedPrefs.showAds) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            reqNewInterstitial();
                        }
                    });
                }


                // Only changes made while isByProgram is false propagate: all seven file groups
                // are marked selected or unselected, a fresh all-true or all-false list sized to
                // mainCatList replaces the shared one, every row is redrawn and the new sizes are
                // sent.
                if (!isByProgram) {
                    if (isChecked) {
                        SelectionActivity.contactsFiles.setSelected(true);
                        SelectionActivity.calendarsFiles.setSelected(true);
                        SelectionActivity.videoFiles.setSelected(true);
                        SelectionActivity.audioFiles.setSelected(true);
                        SelectionActivity.imageFiles.setSelected(true);
                        SelectionActivity.docFiles.setSelected(true);
                        SelectionActivity.appFiles.setSelected(true);
                        SelectionActivity.selMainFoldBoolList = getAllValuesTrueList(mainCatList.size());
                    } else {
                        SelectionActivity.contactsFiles.setSelected(false);
                        SelectionActivity.calendarsFiles.setSelected(false);
                        SelectionActivity.videoFiles.setSelected(false);
                        SelectionActivity.audioFiles.setSelected(false);
                        SelectionActivity.imageFiles.setSelected(false);
                        SelectionActivity.docFiles.setSelected(false);
                        SelectionActivity.appFiles.setSelected(false);
                        SelectionActivity.selMainFoldBoolList = getAllValuesFalseList(mainCatList.size());

                    }
                    adapter.notifyDataSetChanged();
                    messageSender.sendAllSizes();
                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Optional callback through which a hosting activity receives
     * interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Returns a fixed-size list backed by the array, so entries can be set but add or remove
     * throws UnsupportedOperationException; a size of 0 gives an empty list.
     */
    public List<Boolean> getAllValuesTrueList(Integer size) {
        Boolean[] selectValues = new Boolean[size];
        Arrays.fill(selectValues, true);
        return Arrays.asList(selectValues);
    }

    public List<Boolean> getAllValuesFalseList(Integer size) {
        Boolean[] selectValues = new Boolean[size];
        Arrays.fill(selectValues, false);
        return Arrays.asList(selectValues);
    }

    @Override
    public void onResume() {
        super.onResume();

        btn_send.setClickable(true);

        // A new listener is added on every resume. It redraws the row of the first category whose
        // name equals the ready list's name, e.g. a match on the third category refreshes position
        // 2; an unknown name changes nothing.
        SelectedFiles.addReadyListener(new ListReadyListener() {
            @Override
            public void onListReady(String listName) {
                int i = 0;
                for (MainCategory cat : mainCatList) {
                    if (cat.getCategoryName().equals(listName)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                    i++;
                }
            }
        });
        // The worker polls areAllListsReady in a loop with no pause until it returns true. It then
        // posts the visibility switch to the main looper, because views may only be touched on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!SelectionActivity.areAllListsReady()) {
                }
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        loading_items_pb.setVisibility(View.GONE);
                        main_Rlayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();

        // This thread calls areAllListsReady once without acting on its result, then posts
        // sendAllSizes to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SelectionActivity.areAllListsReady();
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        messageSender.sendAllSizes();
                    }
                });

            }
        }).start();
    }

    @Override
    public void onMessageRecieverDisconnected() {
    }

    @Override
    public void onMessageRecieverConnected(final String recievername) {
        // The label change is posted to the main looper so it runs on the UI thread whichever
        // thread calls this, while sendAllSizes runs directly on the calling thread.
        android.os.Handler uiThread = new android.os.Handler(Looper.getMainLooper());

        uiThread.post(new Runnable() {
            @Override
            public void run() {
                connected_dev.setText("Connected to: " + recievername);
            }
        });
        messageSender.sendAllSizes();

    }


    /**
     * The host must be a SelectionActivity; under any other activity the cast throws
     * ClassCastException.
     */
    public void sendButtonClick(View view) {
        ((SelectionActivity) getActivity()).buttonOnClick(view);


    }

    /**
     * Each call starts a fresh load with a default request, and the outcome is checked only later
     * through isLoaded.
     */
    public void reqNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
