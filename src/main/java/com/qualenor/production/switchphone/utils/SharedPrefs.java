/*
 * Wraps one private SharedPreferences file holding the ads flag, the language, three target folder
 * paths and the save-to-original-folders flag. Construction copies the stored ads flag into a
 * static field. On the first run recorded in the file, it writes every default and stores firstRun
 * as false, while the static firstRun stays true for the rest of this process.
 */
package com.qualenor.production.switchphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * A shared prefs class for holding (and getting) app settings
 * such as the ads flag, target folders and language.
 */
public class SharedPrefs{
    SharedPreferences prefs;
    /**
     * Static copy of the stored flag, refreshed by each constructor call and by setShowAds. It
     * defaults to true when the key is absent.
     */
    public static  boolean showAds;
    public static String NO_ADS_SKU = "com.qualenor.production.switchphone";
    public static boolean STORE_TO_ORIGINAL_PATH = true;
    Context context;
    /**
     * Process-wide, so isFirstRun reflects the most recently constructed SharedPrefs. It is true
     * before any has been constructed.
     */
    static boolean firstRun = true;

    public SharedPrefs(Context applicationContext){

        context = applicationContext;
        prefs = context.getSharedPreferences("com.qualenor.production.switchphone", Context.MODE_PRIVATE);

        boolean storedShowAds = this.prefs.getBoolean("showAds", true);
        if (storedShowAds){
            showAds= true;
        } else{
            showAds = false;
        }

        // Check now if this is the first run of the app
        boolean storedFirstRun = this.prefs.getBoolean("firstRun", true);
        if(storedFirstRun){
            // Initiate global prefs
            setPrefsToDefault();

            // commit writes synchronously, so the flag is stored before the constructor returns,
            // and a second construction reads it as false.
            this.prefs.edit().putBoolean("firstRun", false).commit();
            firstRun = true;
        } else{
            firstRun=false;
        }

    }

    public void setShowAds(boolean x){
        prefs.edit().putBoolean("showAds", x).commit();
        showAds=x;
    }

    public static boolean isFirstRun(){

        return firstRun ;
    }

    public String getMediaFolderPath() {
        // These fallbacks equal the values setPrefsToDefault writes, so reads agree whether or not
        // the defaults were stored.
        return prefs.getString("MediaFolder", Environment.getExternalStorageDirectory()+File.separator+ "ClonerMedia");
    }

    public boolean setMediaFolderPath(String value) {
        return prefs.edit().putString("MediaFolder", value).commit();
    }

    public String getApplicationFolderPath() {
        return prefs.getString("ApplicationsFolder", Environment.getExternalStorageDirectory()+ File.separator+"ClonerApps");
    }

    public boolean setApplicationFolderPath(String value) {
        return prefs.edit().putString("ApplicationsFolder", value).commit();
    }

    public String getDocumentsFolderPath() {
        return prefs.getString("DocumentsFolder", Environment.getExternalStorageDirectory()+ File.separator+ "ClonerDocuments");
    }

    public boolean setDocumentsFolderPath(String value) {
        return prefs.edit().putString("DocumentsFolder", value).commit();
    }

    public String getLanguage() {
        return prefs.getString("Language", "en");
    }

    public boolean setLanguage(String value) {

        return prefs.edit().putString("Language", value).commit();
    }
    public boolean getSaveToOriginalPath() {

        return prefs.getBoolean("saveToOriginalFolders", true);
    }

    public boolean setSaveToOriginalPath(boolean value) {
        return prefs.edit().putBoolean("saveToOriginalFolders",value).commit();
    }

    /**
     * Each key is committed in its own edit, so a failure partway leaves earlier keys written.
     * showAds and firstRun are not touched here.
     */
    public void setPrefsToDefault() {
        prefs.edit().putString("Language", "en").commit();
        prefs.edit().putString("MediaFolder", Environment.getExternalStorageDirectory()+File.separator+"ClonerMedia").commit();
        prefs.edit().putString("ApplicationsFolder", Environment.getExternalStorageDirectory()+File.separator+"ClonerApps").commit();
        prefs.edit().putString("DocumentsFolder", Environment.getExternalStorageDirectory()+File.separator+"ClonerDocuments").commit();

        prefs.edit().putBoolean("saveToOriginalFolders", true).commit();
    }
}
