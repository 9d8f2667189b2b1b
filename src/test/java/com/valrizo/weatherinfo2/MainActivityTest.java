/*
 * Drives MainActivity's screen under Robolectric. It covers the tabs and the permission request,
 * the location line's tap cycle, and pull-to-refresh on the first page. It also covers the
 * one-second load throttle, the settings button, a switch to Fahrenheit, the ad banner across
 * connectivity broadcasts and a fresh load after the screen is recreated. Tests that load add fake
 * sensors with Phone.addSensors, then answer each load's three reads with Phone.feed, which waits
 * for the new result. Phone.setLastRequest(0) comes before each load a test expects, because the
 * throttle's timestamp is static and reads the real clock.
 */
package com.valrizo.weatherinfo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;
import com.valrizo.weatherinfo2.fetch.WeatherManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The static manager outlives each test, so it is released before the next test runs.
     */
    @After
    public void release() {
        WeatherManager.getInstance().release();
    }

    /**
     * Advances the main looper's clock by the given span, running every task that falls due within
     * it.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends a press at (100, 20), then a move 100 ms later to (100, 140): a 120-pixel drag
     * downward with no release. Idling then runs whatever the drag posted, and callers read
     * isRefreshing to see whether the drag started a load.
     */
    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 140, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsFourPageTabsAndAsksForLocation() throws Exception {
        MainActivity activity = Phone.start().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // One tab per page; the asserted titles give their order, which Phone.pages relies on as
        // indexes 0 to 3.
        assertEquals(4, tabs.getChildCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) {
            titles[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        assertArrayEquals(new String[]{"Thermometer", "Hygrometer", "Barometer", "THI"}, titles);
        // The start asks for fine and coarse location together, in that order, in one request.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void tappingTheLocationLineShowsTheTimeThenThePlace() throws Exception {
        MainActivity activity = Phone.start().get();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.FEBRUARY, 17, 12, 0);
        // Hands a result straight to the screen without any load; its time is noon on 17 February
        // 2026.
        activity.onWeatherLoaded(new WeatherInfoModel("Paris", 20f, 50, 1000f, 66, calendar.getTimeInMillis(), false));
        TextView line = activity.findViewById(R.id.locationTextView);

        // Taps cycle the line: first the result's time as Date.toString, then the place, then a
        // date line.
        line.performClick();
        assertEquals(new Date(calendar.getTimeInMillis()).toString(), line.getText().toString());
        line.performClick();
        assertEquals("Paris", line.getText().toString());
        Locale locale = Locale.getDefault();
        // The third tap reads the default locale, so it is switched to simplified Chinese for that
        // tap. The finally block restores it even if the tap throws, which keeps later tests in
        // their own locale.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            line.performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // 17 February 2026 is the first day of the first lunar month of a 丙午 horse year, so the
        // line ends with that year, 正月初一 and the 春节 festival.
        assertTrue(line.getText().toString(), line.getText().toString().endsWith(" 丙午(马) 正月初一 春节"));
    }

    @Test
    public void pullingDownOnTheFirstPageStartsANewLoad() throws Exception {
        Phone.addSensors();
        MainActivity activity = Phone.start().get();
        Phone.feed(activity, 20f, 50f, 1000f);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The first load has just set the static throttle timestamp; resetting it lets the pull
        // below start a load at once.
        Phone.setLastRequest(0);

        // On the second page a pull must not refresh; only the first page starts a load this way.
        tabs.getChildAt(1).performClick();
        pullDown(swipe);
        assertFalse(swipe.isRefreshing());
        tabs.getChildAt(0).performClick();
        // Lets the switch back to the first page settle before the drag.
        idleFor(1000);
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // Answers the load the pull started; the new 30 °C shows and the spinner stops.
        Phone.feed(activity, 30f, 50f, 1000f);
        assertEquals("30.0°C", Phone.text(activity, R.id.thermometerTextView));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aLoadWithinASecondOfTheLastIsIgnored() throws Exception {
        Phone.addSensors();
        MainActivity activity = Phone.start().get();
        Phone.feed(activity, 20f, 50f, 1000f);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);

        // 900 ms since the last request is under one second, so the refresh is ignored and the
        // swipe stays enabled.
        Phone.setLastRequest(System.currentTimeMillis() - 900);
        activity.refreshWeather();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.isEnabled());
        // 1100 ms is past one second, so a load starts and the swipe is disabled while it runs.
        Phone.setLastRequest(System.currentTimeMillis() - 1100);
        activity.refreshWeather();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void settingsButtonOpensSettingsWithTheProviderPinnedWithoutSensors() throws Exception {
        MainActivity activity = Phone.start().get();
        // No sensors were added, so the settings screen should open with the data provider fixed
        // to internet and its list disabled.
        activity.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // setup runs the activity through to resume, which commits the settings fragment into the
        // content area.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference provider = (ListPreference) fragment.findPreference(settings.getString(R.string.pref_key_data_providers));
        assertEquals(settings.getString(R.string.pref_data_provider_internet_value), provider.getValue());
        assertFalse(provider.isEnabled());
    }

    @Test
    public void choosingFahrenheitReloadsInFahrenheit() throws Exception {
        Phone.addSensors();
        MainActivity activity = Phone.start().get();
        Phone.feed(activity, 25f, 60f, 1013.25f);
        idleFor(1000);
        // Resets the throttle so the reload that follows the unit change is not ignored.
        Phone.setLastRequest(0);

        // what the settings screen's units list stores when Fahrenheit is picked
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_key_degrees_units), activity.getString(R.string.pref_unit_fahrenheit_value))
                .apply();
        // Answers the reload with the same 25 °C, now shown as 25 × 1.8 + 32 = 77.0 °F.
        Phone.feed(activity, 25f, 60f, 1013.25f);
        assertEquals("77.0°F", Phone.text(activity, R.id.thermometerTextView));
    }

    @Test
    public void adBannerLeavesWhileTheNetworkIsDown() throws Exception {
        MainActivity activity = Phone.start().get();
        LinearLayout root = activity.findViewById(R.id.root);
        // The banner is the root's last child; its index tells whether it is attached.
        View banner = root.getChildAt(root.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();

        // With no active network, the broadcast takes the banner out, so its index becomes -1.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, root.indexOfChild(banner));
        // Restoring the saved network and broadcasting again puts the banner back as the last
        // child.
        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(root.getChildCount() - 1, root.indexOfChild(banner));
    }

    @Test
    public void reopeningTheMainScreenLoadsAgain() throws Exception {
        Phone.addSensors();
        ActivityController<MainActivity> first = Phone.start();
        Phone.feed(first.get(), 20f, 50f, 1000f);
        // The first screen is fully torn down; setLastRequest(0) follows because the throttle
        // timestamp is static and survives the screen.
        first.pause().stop().destroy();
        Phone.setLastRequest(0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.feed(activity, 21f, 50f, 1000f);
        // 21 °C differs from the first screen's 20 °C, so it shows that the new screen ran its own
        // load.
        assertEquals("21.0°C", Phone.text(activity, R.id.thermometerTextView));
    }
}
