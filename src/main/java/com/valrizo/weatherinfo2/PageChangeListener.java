/*
 * Links pager events to the activity: only the first page allows pull-to-refresh, and scrolling
 * while no weather has loaded starts a load.
 */
package com.valrizo.weatherinfo2;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final MainActivity activity;

    PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Disabling the layout also makes isLoading report busy, so refreshWeather does nothing on
        // other pages.
        activity.swipeRefreshLayout.setEnabled(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state changes fire several times per swipe. The null check limits them to retries
        // while nothing has loaded, and the throttle in refreshWeather spaces those retries.
        if (activity.weatherInfo == null) {
            activity.refreshWeather();
        }
    }
}
