/*
 * Holds app-wide static values: a shared host address, null until set, and device info.
 */
package com.qualenor.production.switchphone.utils;

import android.os.Build;

import com.qualenor.production.switchphone.BuildConfig;

import java.net.InetAddress;

public class CommonVars {
    //Local Sharing Variables
    public static InetAddress hostInetAddress=null;




    //Device Info
    static int ran= (int) ((Math.random() * 20) + 1);
    /**
     * The suffix is a whole number from 1 to 20, chosen once at class load; for example,
     * Math.random() 0.57 gives (int)(11.4 + 1) = 12.
     */
    public static String deviceName= Build.MODEL+ran;
    public static int versionCode= BuildConfig.VERSION_CODE;
    public static String versionName=BuildConfig.VERSION_NAME;

}
