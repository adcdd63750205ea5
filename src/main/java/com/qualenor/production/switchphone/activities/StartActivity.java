/*
 * Entry screen with one start button. On Android M and later it asks for any missing runtime
 * permissions as soon as it is created; each time it resumes it re-enables the button and shows a
 * spotlight overlay pointing at it. Tapping the button disables it and opens RoleActivity, and the
 * next onResume makes it tappable again.
 */
package com.qualenor.production.switchphone.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.utils.Permissions;
import com.wooplr.spotlight.SpotlightView;

public class StartActivity extends BaseActivity {

    Button go;
    String usageId = "startActivity";

    Permissions runtimePermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        go = findViewById(R.id.start_btn);

        // Runtime permission requests exist only from API 23, so older devices skip the check
        // entirely.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Check for runtime permissions
            runtimePermissionHelper = Permissions.getInstance(this);

            // The helper is given this activity only when something is missing, just before it
            // asks.
            if (!runtimePermissionHelper.isAllPermissionAvailable()) {
                runtimePermissionHelper.setActivity(this);
                runtimePermissionHelper.requestPermissionsIfDenied();
            }
        }

    }

    @Override
    protected void onResume() {
        // Re-enabled here because letsStart disables it; returning from RoleActivity makes the
        // button work again.
        go.setClickable(true);
        new SpotlightView.Builder(this)
                .introAnimationDuration(400)
                .enableRevealAnimation(true)
                .performClick(true)
                .fadeinTextDuration(400)
                .headingTvColor(Color.parseColor("#ffffff"))
                .headingTvSize(32)
                .headingTvText("Lets Start")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("Click and choose\nyour device role.")
                .maskColor(Color.parseColor("#88000000"))
                .target(go)
                .lineAnimDuration(400)
                .lineAndArcColor(Color.parseColor("#3B63FF"))
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId(usageId) //UNIQUE ID
                .show();
        super.onResume();
    }

    public void letsStart(View v) {
        // Disabled before starting RoleActivity so that repeated taps before the new screen
        // appears don't launch it twice.
        go.setClickable(false);
        startActivity(new Intent(this, RoleActivity.class));
    }





}
