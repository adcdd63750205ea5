/*
 * One shared instance checks eight runtime permissions against the application context and asks
 * the user for whichever are still missing. Checking needs only the context given at creation.
 * requestPermissionsIfDenied also needs setActivity to have been called first, because the request
 * is made through that activity. The answer arrives in that activity's permission callback under
 * this request code.
 */
package com.qualenor.production.switchphone.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and asks for the runtime permissions that the transfer needs.
 */
public class Permissions {
    /**
     * Identifies this request in the activity's permission result callback.
     */
    private static final int REQUEST_CODE = 7412;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static Permissions instance;
    private final Context context;
    /**
     * Not final: each setActivity call replaces it, and it stays null until the first one.
     */
    private Activity activity;

    private Permissions(Context context) {
        // Only the application context is kept, so the shared instance holds no screen through it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static Permissions getInstance(Context context) {
        if (instance == null) {
            instance = new Permissions(context);
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isAllPermissionAvailable() {
        return deniedPermissions().isEmpty();
    }

    public void requestPermissionsIfDenied() {
        List<String> denied = deniedPermissions();
        // Asks only for the missing permissions; with none missing, no request is made.
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Computed afresh on every call, in the order of PERMISSIONS, so a grant made in the meantime
     * is seen at once.
     */
    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
