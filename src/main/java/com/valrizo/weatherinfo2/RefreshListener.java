/*
 * Forwards a pull-to-refresh gesture to the activity's refreshWeather, which applies its own
 * throttle and busy check.
 */
package com.valrizo.weatherinfo2;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MainActivity activity;

    RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.refreshWeather();
    }
}
