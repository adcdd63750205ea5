/*
 * Final screen after sending: shows the done layout, and both the done button and a back press
 * finish every activity in the task, then end the process with System.exit(0).
 */
package com.qualenor.production.switchphone.activities;

import android.os.Bundle;
import android.view.View;

import com.qualenor.production.switchphone.R;

public class SendingFinished extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_sender);

    }



    public void doneClick(View v) {
        finishAffinity();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
        System.exit(0);
    }
}
