/*
 * Each button starts its screen on top of this one, so Back from that screen returns here. The
 * settings are not a separate screen but a fragment put into role_container. The sender path opens
 * QRReader, which scans the code RecieverActivity shows, while the receive button opens
 * RecieverActivity itself.
 */
package com.qualenor.production.switchphone.activities;

import android.content.Intent;
import android.os.Bundle;

import com.qualenor.production.switchphone.R;
import com.qualenor.production.switchphone.activities.updateactivities.QRReader;
import com.qualenor.production.switchphone.fragments.Preferences;

/**
 * Lets the user choose this phone's role: sender (the old phone), receiver (the new one), or open
 * the settings.
 */
public class RoleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role);
        findViewById(R.id.send_btn).setOnClickListener(v -> startActivity(new Intent(this, QRReader.class)));
        findViewById(R.id.receive_btn).setOnClickListener(v -> startActivity(new Intent(this, RecieverActivity.class)));
        // Added to the back stack, so Back and the settings' Save both return here.
        findViewById(R.id.settings_btn).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.role_container, new Preferences())
                .addToBackStack(null)
                .commit());
    }
}
