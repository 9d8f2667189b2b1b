package com.valrizo.weatherinfo2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the ad banner while the network is available and hides it otherwise.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final MainActivity activity;

    ConnectivityReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are not read: the activity's own check decides, so any connectivity
        // broadcast brings the banner up to date.
        if (activity.isNetworkAvailable()) {
            activity.showAdBanner();
        } else {
            activity.hideAdBanner();
        }
    }
}
