/*
 * Main screen that asks the WeatherManager singleton for weather data, shows the loading state,
 * and passes each result on by local broadcast. refreshWeather starts a load. The manager then
 * calls onLoadStarted, and later onWeatherLoaded or onError; both of those reset the progress bar
 * and the swipe-refresh state that isLoading reads. Loads are also started by a pull-to-refresh,
 * by paging while no data is held, by a permission result, and by changes to the units or
 * data-provider preferences. An ad banner is added to or removed from the root layout, using an ad
 * unit id returned by native code.
 */
package com.valrizo.weatherinfo2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.fetch.WeatherCallback;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;
import com.valrizo.weatherinfo2.fetch.WeatherManager;
import com.valrizo.weatherinfo2.fragments.BarometerFragment;
import com.valrizo.weatherinfo2.fragments.HygrometerFragment;
import com.valrizo.weatherinfo2.fragments.SettingsFragment;
import com.valrizo.weatherinfo2.fragments.TemperatureHumidityIndexFragment;
import com.valrizo.weatherinfo2.fragments.ThermometerFragment;
import com.valrizo.weatherinfo2.util.ChineseCalendar;
import com.valrizo.weatherinfo2.util.LunarCalendarData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, WeatherCallback {

    /**
     * Action of the local broadcast sent by onWeatherResult; the result travels under the
     * RESULT_EXTRA key.
     */
    public static final String ACTION_UPDATE = MainActivity.class.getName() + "_ACTION";
    public static final String RESULT_EXTRA = WeatherInfoModel.class.getName();
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    SwipeRefreshLayout swipeRefreshLayout;
    WeatherInfoModel weatherInfo;
    /**
     * Static, so the one-second throttle in refreshWeather spans activity instances, including one
     * recreated after rotation.
     */
    private static long lastRequestMillis;
    private ChineseCalendar chineseCalendar;
    private TextView locationTextView;
    private ProgressBar progressBar;
    private AdView adView;

    static {
        // Loads the native library behind getAdUnitId; it must be loaded before onCreate calls
        // that method.
        System.loadLibrary("weatherinfo2");
    }

    /**
     * The body is empty, so log calls produce no output, though their string arguments are still
     * built.
     */
    private static void logMessage(String message) {
    }

    /**
     * With changeTime false, always shows the location. With true it toggles: if the location is
     * on screen it is replaced by the time of the data, otherwise the location comes back, so
     * repeated taps alternate between the two. Does nothing before the first result arrives.
     */
    private void updateLocationText(boolean changeTime) {
        if (weatherInfo != null) {
            if (changeTime) {
                String shownText = locationTextView.getText().toString();
                if (weatherInfo.location.equals(shownText)) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(weatherInfo.time);
                    String timeText;
                    // Chinese locales get a lunar-calendar date built from the data time; other
                    // locales use Date.toString.
                    if (chineseCalendar.isChineseLocale()) {
                        timeText = LunarCalendarData.formatDate(this, c, chineseCalendar);
                    } else {
                        Date date = new Date(weatherInfo.time);
                        timeText = date.toString();
                    }
                    locationTextView.setText(timeText);
                } else {
                    locationTextView.setText(weatherInfo.location);
                }
            } else {
                locationTextView.setText(weatherInfo.location);
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(Fragment.instantiate(this, ThermometerFragment.class.getName(), null), getString(R.string.title_thermometer));
        adapter.addFragment(Fragment.instantiate(this, HygrometerFragment.class.getName(), null), getString(R.string.title_hygrometer));
        adapter.addFragment(Fragment.instantiate(this, BarometerFragment.class.getName(), null), getString(R.string.title_barometer));
        adapter.addFragment(Fragment.instantiate(this, TemperatureHumidityIndexFragment.class.getName(), null), getString(R.string.title_temperature_humidity_index));
        viewPager.setAdapter(adapter);
        // A limit equal to the page count (four here) keeps every page created while any one of
        // them is shown.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // The listener turns swipe-to-refresh off on every page but the first.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * Expects the view to have a left compound drawable; the other three are put back unchanged.
     */
    private void tintCompoundDrawable(TextView textView, int indicatorColor) {
        // retrieve the CompoundDrawables
        final Drawable[] compoundDrawables = textView.getCompoundDrawables();
        // we are interested in the one to the left
        Drawable drawable = compoundDrawables[0];
        // wrap the drawable (DO NOT SKIP THIS)
        drawable = DrawableCompat.wrap(drawable);
        // apply the tint
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(ContextCompat.getColor(this, indicatorColor)));
        // set the CompoundDrawables (do not skip this)
        textView.setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                compoundDrawables[1],
                compoundDrawables[2],
                compoundDrawables[3]);
    }

    private native String getAdUnitId(Context context);

    /**
     * Skips if the last start was under 1000 ms ago or a load is in progress. lastRequestMillis is
     * only set in onLoadStarted, so a load that never starts leaves the throttle open.
     */
    final void refreshWeather() {
        if (System.currentTimeMillis() - lastRequestMillis > 1000 && !isLoading()) {
            // Settings are read on every call, so a changed provider or unit applies to the next
            // load.
            boolean fromInternet = SettingsFragment.isInternetProvider(this);
            boolean convertToFahrenheit = SettingsFragment.isFahrenheit(this);
            WeatherManager.getInstance().loadWeather(this, this, fromInternet, convertToFahrenheit);
        }
    }

    private void requestLocationPermission() {
        // Request code 1 is the one onRequestPermissionsResult answers with a refresh.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, 1);
    }

    private boolean hasLocationPermission() {
        // True only when both fine and coarse location are granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLoading() {
        // Either signal counts as busy. One is the progress bar that onLoadStarted shows. The
        // other is a disabled swipe layout, which onLoadStarted sets and which PageChangeListener
        // also sets on any page but the first.
        return progressBar.getVisibility() == View.VISIBLE || !swipeRefreshLayout.isEnabled();
    }

    final void showAdBanner() {
        if (isNetworkAvailable()) {
            // The AdView is created once and reused; later calls only send a new ad request.
            if (adView == null) {
                // Create an ad.
                adView = new AdView(this);
                adView.setAdUnitId(getAdUnitId(this));
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);

            LinearLayout root = (LinearLayout) findViewById(R.id.root);
            int index = root.indexOfChild(adView);
            // Adding only when absent keeps repeated calls from adding a view that already has a
            // parent, which Android rejects with an exception.
            if (index == -1)
                root.addView(adView);
        }
    }

    final void hideAdBanner() {
        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        int index = root.indexOfChild(adView);
        // The AdView is only detached, not destroyed, so showAdBanner can attach it again.
        if (index != -1 && adView != null) {
            root.removeView(adView);
        }
    }

    final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network and when the active one is unavailable.
        return info != null && info.isAvailable();
    }

    /**
     * Undoes the loading state set by onLoadStarted, then stores and shows the result; the
     * broadcast carries the same object to any local receiver of ACTION_UPDATE.
     */
    public void onWeatherResult(final WeatherInfoModel result) {
        logMessage("onCallback -- result:" + result);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);

        weatherInfo = result;

        // Passing false resets the label to the location even if the time was showing.
        updateLocationText(false);

        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra(RESULT_EXTRA, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onWeatherLoaded(Object result) {
        // The manager delivers an untyped result; this path expects a WeatherInfoModel.
        onWeatherResult((WeatherInfoModel) result);
    }

    @Override
    public void onError(final String message) {
        logMessage("onFailed -- message:" + message);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);

        // The previous weatherInfo is kept. If one exists, a later tap finds the message, not the
        // location, in the label and so puts the location back.
        locationTextView.setText(message);
    }

    @Override
    public void onLoadStarted() {
        logMessage("onProcess");
        // Set here, once a load has actually started, not when refreshWeather asks for one.
        lastRequestMillis = System.currentTimeMillis();
        // During a pull-to-refresh the swipe spinner is already visible, so the progress bar stays
        // hidden. Disabling the layout blocks another pull until the result or error handler
        // enables it again.
        progressBar.setVisibility(swipeRefreshLayout.isRefreshing() ? View.GONE : View.VISIBLE);
        swipeRefreshLayout.setEnabled(false);
    }

    public WeatherInfoModel getWeatherInfo() {
        return weatherInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything that can call updateLocationText.
        chineseCalendar = new ChineseCalendar(this);

        logMessage(getAdUnitId(this));

        SettingsFragment.applyDefaultDataProvider(this);

        setContentView(R.layout.activity_main);

        locationTextView = (TextView) findViewById(R.id.locationTextView);
        locationTextView.setOnClickListener(this);
        tintCompoundDrawable(locationTextView, R.color.colorAccent);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Only layouts that contain a ViewPager get pages and tabs; otherwise the pager setup is
        // skipped.
        final boolean tabletMode = viewPager != null;
        if (tabletMode) {
            setupViewPager(viewPager);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }

        // isLoading and the load callbacks use the views bound above, so this call has to stay
        // after them.
        refreshWeather();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Matched by unregisterReceiver in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        showAdBanner();

        // Runtime permission requests apply from Android 6.0 (M) on; earlier versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasLocationPermission())
                requestLocationPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Marks the manager released, which wakes a waiting sensor read and keeps queued callbacks
        // from reaching this destroyed activity.
        WeatherManager.getInstance().release();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(connectivityReceiver);

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Refreshes whether or not the permission was granted.
            case 1:
                refreshWeather();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onClick(View v) {
        // The same listener serves the settings button and the location label.
        switch (v.getId()) {
            case R.id.fab:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.locationTextView:
                updateLocationText(true);
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other preference keys are ignored.
        if (getString(R.string.pref_key_degrees_units).equals(key)
                || getString(R.string.pref_key_data_providers).equals(key)) {
            refreshWeather();
        }
    }
}
