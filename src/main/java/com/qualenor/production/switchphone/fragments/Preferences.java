/*
 * Builds the settings screen by inflating the setting layout, reading stored values through
 * SharedPrefs and writing each change back as soon as the user makes it, so the save button only
 * pops the fragment off the back stack. The save-to-original-path switch decides whether the info
 * text or the three stored folder paths are shown, with Constants.ROOT displayed as "root". The
 * language spinner lists the names in localization. onCreateView preselects the stored language
 * while no listener is attached, and onResume attaches the listener that maps a position to a
 * language code, applies it through LocaleManager and stores it.
 */
package com.qualenor.production.switchphone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.adapters.CustomAdapter;
import com.qualenor.production.switchphone.localization.LocaleManager;
import com.qualenor.production.switchphone.utils.Constants;
import com.qualenor.production.switchphone.utils.SharedPrefs;

public class Preferences extends Fragment implements AdapterView.OnItemSelectedListener {
    Button saveButton;
    TextView mediaPath_et, applicationsPath_et, documentsPath_et, infoText;
    SharedPrefs prefs;
    boolean firstRun;
    Spinner spin;
    Switch switchButton;
    LinearLayout ll_foldersPaths;
    /**
     * getIndex searches this array for the stored language, and the position it finds is used as a
     * spinner position over localization, so the two arrays and the codes in onResume's switch are
     * read in the same order.
     */
    String[] locale = LocaleManager.LocaleDef.SUPPORTED_LOCALES;
    /**
     * These are the display names for the spinner. Position i here names the language that
     * onResume's switch sends for case i; for example, position 3, ENGLISH, sends "en".
     */
    String[] localization = {"ARABIC", "DANISH", "DUTCH", "ENGLISH", "FRENCH", "GERMAN", "HINDI", "ITALIAN", "JAPANESE", "KOREAN",
            "NORWEGIAN", "PERSIAN", "PORTUGUESE", "RUSSAIN", "SPANISH", "THAI", "TURKISH", "UKARAINIAN", "WESTERN_FRISIAN"};

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting, container, false);
        saveButton = v.findViewById(R.id.save_button);
        mediaPath_et = v.findViewById(R.id.media_path_et);
        applicationsPath_et = v.findViewById(R.id.apps_path_et);
        documentsPath_et = v.findViewById(R.id.docs_path_et);
        // Uses the application context, so prefs does not hold a reference to the activity itself.
        prefs = new SharedPrefs(getActivity().getApplicationContext());
        spin = v.findViewById(R.id.spinner);
        switchButton = v.findViewById(R.id.switch_path);
        ll_foldersPaths = v.findViewById(R.id.folder_paths);
        infoText = v.findViewById(R.id.info_text);
        // Restores the stored flag before the change listener is attached below, so this
        // setChecked neither writes the value back nor runs the listener.
        switchButton.setChecked(prefs.getSaveToOriginalPath());
        firstRun = true;
        // Makes the same visibility choice as the switch listener: checked shows only the info
        // text, and unchecked shows only the folder-path block filled from prefs.
        if (switchButton.isChecked()) {
            infoText.setVisibility(View.VISIBLE);
            ll_foldersPaths.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.GONE);
            ll_foldersPaths.setVisibility(View.VISIBLE);
            String mediaPath = prefs.getMediaFolderPath();
            String applicationPath = prefs.getApplicationFolderPath();
            String docsPath = prefs.getDocumentsFolderPath();
            String mediaPath_replaced="",applicationPath_replaced="",docsPath_replaced="";
            // Swaps every occurrence of Constants.ROOT for the word "root" in the displayed text
            // only; the stored path is left unchanged. For a stored value of Constants.ROOT
            // followed by "/Movies", the field shows "root/Movies".
            if (mediaPath.contains(Constants.ROOT)) {
                mediaPath_replaced = mediaPath.replace(Constants.ROOT, "root");
            } else {
                mediaPath_replaced = mediaPath;
            }
            if (applicationPath.contains(Constants.ROOT)) {
                applicationPath_replaced = applicationPath.replace(Constants.ROOT, "root");
            } else {
                applicationPath_replaced = applicationPath;
            }
            if (docsPath.contains(Constants.ROOT)) {
                docsPath_replaced = docsPath.replace(Constants.ROOT, "root");
            } else {
                docsPath_replaced = docsPath;
            }
            mediaPath_et.setText(mediaPath_replaced);
            applicationsPath_et.setText(applicationPath_replaced);
            documentsPath_et.setText(docsPath_replaced);
        }

        // Nothing is saved here because every setting has already been written by its own
        // listener, so the button just leaves the screen.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Written on every toggle, before the views change, so the flag stays stored even
                // if the user leaves without pressing save.
                prefs.setSaveToOriginalPath(b);
                if (b) {
                    infoText.setVisibility(View.VISIBLE);
                    ll_foldersPaths.setVisibility(View.GONE);
                } else {
                    infoText.setVisibility(View.GONE);
                    ll_foldersPaths.setVisibility(View.VISIBLE);
                    String mediaPath = prefs.getMediaFolderPath();
                    String applicationPath = prefs.getApplicationFolderPath();
                    String docsPath = prefs.getDocumentsFolderPath();
                    String mediaPath_replaced="",applicationPath_replaced="",docsPath_replaced="";
                    if (mediaPath.contains(Constants.ROOT)) {
                        mediaPath_replaced = mediaPath.replace(Constants.ROOT, "root");
                    } else {
                        mediaPath_replaced = mediaPath;
                    }
                    if (applicationPath.contains(Constants.ROOT)) {
                        applicationPath_replaced = applicationPath.replace(Constants.ROOT, "root");
                    } else {
                        applicationPath_replaced = applicationPath;
                    }
                    if (docsPath.contains(Constants.ROOT)) {
                        docsPath_replaced = docsPath.replace(Constants.ROOT, "root");
                    } else {
                        docsPath_replaced = docsPath;
                    }
                    mediaPath_et.setText(mediaPath_replaced);
                    applicationsPath_et.setText(applicationPath_replaced);
                    documentsPath_et.setText(docsPath_replaced);
                }
            }
        });
        CustomAdapter adapter = new CustomAdapter(getActivity(), localization);
        spin.setAdapter(adapter);
        // Clearing the listener and passing false for animate makes the stored language appear
        // selected without calling setNewLocale; the real listener is set in onResume.
        spin.setOnItemSelectedListener(null);
        // getIndex returns the stored code's position in locale; for example, a code found at
        // position 4 selects the fifth name, FRENCH.
        spin.setSelection(getIndex(prefs.getLanguage()), false);


        return v;
    }

    /**
     * Runs a linear search using equals and returns the first matching position, or -1 when locale
     * is null or holds no such code.
     */
    int getIndex(String spinnerValue) {
        if (locale != null) {
            for (int i = 0; i < locale.length; i++) {

                if (locale[i].equals(spinnerValue)) {
                    return i;
                }
            }
        }
        return -1;

    }


    @Override
    public void onResume() {
        super.onResume();

        // Attached on every resume and replaces any earlier listener, since a spinner holds only
        // one listener at a time.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <? > adapterView, View view, int i, long l) {
                // Maps position i in localization to the language code passed on; a position past
                // 18 matches no case and changes nothing.
                switch (i) {
                case 0:
                    setNewLocale(getActivity(), "ar");
                    break;
                case 1:
                    setNewLocale(getActivity(), "da");
                    break;
                case 2:
                    setNewLocale(getActivity(), "nl");
                    break;
                case 3:
                    setNewLocale(getActivity(), "en");
                    break;
                case 4:
                    setNewLocale(getActivity(), "fr");
                    break;
                case 5:
                    setNewLocale(getActivity(), "de");
                    break;
                case 6:
                    setNewLocale(getActivity(), "hi");
                    break;
                case 7:
                    setNewLocale(getActivity(), "it");
                    break;
                case 8:
                    setNewLocale(getActivity(), "ja");
                    break;
                case 9:
                    setNewLocale(getActivity(), "ko");
                    break;
                case 10:
                    setNewLocale(getActivity(), "no");
                    break;
                case 11:
                    setNewLocale(getActivity(), "fa");
                    break;
                case 12:
                    setNewLocale(getActivity(), "pt");
                    break;
                case 13:
                    setNewLocale(getActivity(), "ru");
                    break;
                case 14:
                    setNewLocale(getActivity(), "es");
                    break;
                case 15:
                    setNewLocale(getActivity(), "th");
                    break;
                case 16:
                    setNewLocale(getActivity(), "tr");
                    break;
                case 17:
                    setNewLocale(getActivity(), "uk");
                    break;
                case 18:
                    setNewLocale(getActivity(), "fy");
                    break;
                default:
                    break;
                }

            }
            @Override
            public void onNothingSelected(AdapterView <? > adapterView) {

            }
        });
    }

    /**
     * Unlike the other getIndex, this compares the spinner's own items with myString, keeps the
     * last matching position and returns 0 when none match. An exception while reading an item is
     * printed and the loop continues.
     */
    private int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            try {

                if (spinner.getItemAtPosition(i).equals(myString)) {
                    index = i;
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * Applies the code through LocaleManager using the fragment's host activity, then stores it so
     * getIndex can preselect it the next time the screen opens.
     */
    private void setNewLocale(FragmentActivity activity, String language) {

        LocaleManager.setNewLocale(getActivity(), language);

        prefs.setLanguage(language);
    }


    /**
     * These empty bodies satisfy the AdapterView.OnItemSelectedListener contract the fragment
     * declares; spinner events go to the listener set in onResume instead.
     */
    @Override
    public void onItemSelected(AdapterView <? > adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView <? > adapterView) {

    }
}
