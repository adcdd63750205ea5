/*
 * A broadcast receiver that takes no action on any intent, since onReceive has an empty body.
 */
package com.qualenor.production.switchphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiReceiver extends BroadcastReceiver {
    public WifiReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
