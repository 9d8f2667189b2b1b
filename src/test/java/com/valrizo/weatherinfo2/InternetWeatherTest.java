/*
 * Checks the weather load that goes over the network. Each test starts a local web-services server
 * with a given outward address, and Phone.useWebServices routes the JVM's HTTP proxy to that
 * server. A test may grant location and set a provider's last fix, then opens MainActivity and
 * reads the location line and the four pages. The place comes from the fix when one is recent
 * enough, and from the outward address otherwise. The server's answers set the expected values.
 */
package com.valrizo.weatherinfo2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.fetch.WeatherManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import webservices.WebServices;

@RunWith(RobolectricTestRunner.class)
public class InternetWeatherTest {
    private WebServices services;

    /**
     * WeatherManager comes from a static getInstance and outlives the test, so it is released here
     * before the next test opens a screen.
     */
    @After
    public void stop() {
        WeatherManager.getInstance().release();
        services.stop();
        // The proxy port belonged to the server that was just stopped; if it were left set, later
        // tests in the same JVM would send their HTTP to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Opens the screen and waits until the location line holds any text, a place name or the
     * network message; that is how these tests know a load has ended.
     */
    private static MainActivity load() throws Exception {
        MainActivity activity = Phone.start().get();
        Phone.await(() -> !Phone.text(activity, R.id.locationTextView).isEmpty());
        return activity;
    }

    @Test
    public void aLocationFixShowsTheNearestPlacesWeather() throws Exception {
        services = Phone.useWebServices("81.64.12.34");
        Phone.fixAt(51.5, -0.12);
        MainActivity activity = load();

        assertEquals("London", Phone.text(activity, R.id.locationTextView));
        // heat index of 14 °C at 81 %: 57.2 + 0.1045 * 0.8 = 57.28
        assertEquals("14.0°C 81% 1009.8 57", Phone.pages(activity));
    }

    @Test
    public void withoutLocationPermissionTheOutwardAddressFindsThePlace() throws Exception {
        services = Phone.useWebServices("126.1.2.3");
        assertEquals("Tokyo", Phone.text(load(), R.id.locationTextView));
    }

    @Test
    public void theMostRecentFixUnderAnHourOldIsUsed() throws Exception {
        services = Phone.useWebServices("126.1.2.3");
        long minute = 60 * 1000;
        // Fixes are dated by their age: the GPS fix at 5 minutes is newer than the network fix at
        // 10, so Paris is expected.
        Phone.fixAt(LocationManager.GPS_PROVIDER, 48.85, 2.35, 5 * minute);
        Phone.fixAt(LocationManager.NETWORK_PROVIDER, 51.5, -0.12, 10 * minute);
        assertEquals("Paris", Phone.text(load(), R.id.locationTextView));

        // GPS is now 20 minutes old against the network's 10, so the network's London wins.
        Phone.fixAt(LocationManager.GPS_PROVIDER, 48.85, 2.35, 20 * minute);
        assertEquals("London", Phone.text(load(), R.id.locationTextView));

        // Both fixes are now over an hour old, at 70 and 61 minutes, so neither is used and the
        // outward address gives Tokyo.
        Phone.fixAt(LocationManager.NETWORK_PROVIDER, 51.5, -0.12, 70 * minute);
        Phone.fixAt(LocationManager.GPS_PROVIDER, 48.85, 2.35, 61 * minute);
        assertEquals("Tokyo", Phone.text(load(), R.id.locationTextView));
    }

    @Test
    public void aPlaceWithoutWeatherFallsBackToItsAddress() throws Exception {
        services = Phone.useWebServices("81.64.12.34");
        // Boulogne has no weather; its address "Boulogne, Paris, France" names Paris
        Phone.fixAt(48.84, 2.24);
        assertEquals("Paris", Phone.text(load(), R.id.locationTextView));
    }

    @Test
    public void aPressureSensorReplacesTheServicesPressure() throws Exception {
        services = Phone.useWebServices("81.64.12.34");
        Phone.addSensors(Sensor.TYPE_PRESSURE);
        Phone.fixAt(48.85, 2.35);
        // Opens the screen without load, because the load waits on the pressure read. send answers
        // that read once the load has registered its listener. The 990 replaces the server's
        // pressure, while temperature and humidity still come from the server.
        MainActivity activity = Phone.start().get();
        Phone.send(activity, Sensor.TYPE_PRESSURE, 990f);
        Phone.await(() -> activity.getWeatherInfo() != null);

        assertEquals("18.0°C 72% 990.0 63", Phone.pages(activity));
    }

    @Test
    public void fahrenheitWhenSet() throws Exception {
        services = Phone.useWebServices("81.64.12.34");
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the unit is already stored when the screen opens and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_key_degrees_units), context.getString(R.string.pref_unit_fahrenheit_value))
                .commit();
        Phone.fixAt(48.85, 2.35);
        MainActivity activity = load();

        assertEquals("Paris", Phone.text(activity, R.id.locationTextView));
        // The server's 18 °C for these coordinates, the same value the pressure test expects,
        // converts to 18 × 9 / 5 + 32 = 64.4 °F.
        assertEquals("64.4°F", Phone.text(activity, R.id.thermometerTextView));
    }

    @Test
    public void noPlaceFoundOrNoNetworkIsReported() throws Exception {
        // An outward address for which the server knows no place ends in the same message as
        // having no network.
        services = Phone.useWebServices("203.0.113.7");
        assertEquals("Network not available", Phone.text(load(), R.id.locationTextView));

        Context context = RuntimeEnvironment.getApplication();
        // Second case: there is no active network at all, and the expected message is the same.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Phone.start().get();
        Phone.await(() -> !Phone.text(offline, R.id.locationTextView).isEmpty());
        assertEquals("Network not available", Phone.text(offline, R.id.locationTextView));
    }

    @Test
    public void aFixThatNeverComesWhileTheConnectionIsDownEndsInTheAddressLookup() throws Exception {
        services = Phone.useWebServices("126.1.2.3");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is enabled but has no last fix, so the app has to wait for a fix that never arrives.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last two arguments mark the Wi-Fi network as available yet still connecting:
        // available, but not connected.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        MainActivity activity = Phone.start().get();
        // the wait for a fix gives up after 30 s
        Thread.sleep(30000);
        // Then runs the main looper until the outward-address lookup fills the line.
        Phone.await(() -> !Phone.text(activity, R.id.locationTextView).isEmpty());
        assertEquals("Tokyo", Phone.text(activity, R.id.locationTextView));
    }
}
