package com.valrizo.weatherinfo2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import webservices.WebServices;

/**
 * The phone as the tests use it: the app's start, its three weather sensors as Robolectric's
 * sensor manager fakes them, its location fix, and the web services it reaches.
 */
final class Phone {
    /**
     * The order feed takes its values in.
     */
    private static final int[] TYPES = {Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_PRESSURE};

    /**
     * Sets when MainActivity last started a load; its throttle is static and reads the real clock.
     */
    static void setLastRequest(long millis) throws ReflectiveOperationException {
        Field lastRequestMillis = MainActivity.class.getDeclaredField("lastRequestMillis");
        lastRequestMillis.setAccessible(true);
        // The field is static, so there is no instance to pass.
        lastRequestMillis.setLong(null, millis);
    }

    /**
     * Opens the main screen, past the throttle of a load in an earlier test.
     */
    static ActivityController<MainActivity> start() throws ReflectiveOperationException {
        setLastRequest(0);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static SensorManager manager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    static void addSensors(int... types) {
        // No types means all three weather sensors.
        for (int type : types.length == 0 ? TYPES : types) {
            shadowOf(manager(RuntimeEnvironment.getApplication())).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /**
     * Answers the running load's read of one sensor, once the load has asked for it.
     */
    static void send(MainActivity activity, int type, float value) throws InterruptedException {
        SensorManager manager = manager(activity);
        ShadowSensorManager shadow = shadowOf(manager);
        Sensor sensor = manager.getDefaultSensor(type);
        long end = System.currentTimeMillis() + 5000;
        // Polls the real clock for up to 5 s until the first listener is registered for this
        // sensor.
        while (shadow.getListeners().isEmpty() || !shadow.hasListener(shadow.getListeners().get(0), sensor)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no sensor read");
            }
            Thread.sleep(5);
        }
        // A one-value event, sent to every listener.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build());
    }

    /**
     * Answers the running load's three sensor reads in turn, then waits for the new result.
     */
    static void feed(MainActivity activity, float... values) throws InterruptedException {
        // Kept by reference. The wait ends only when the screen holds a different result object.
        WeatherInfoModel previous = activity.getWeatherInfo();
        for (int i = 0; i < TYPES.length; i++) {
            send(activity, TYPES[i], values[i]);
        }
        await(() -> activity.getWeatherInfo() != previous);
    }

    /**
     * Runs the main looper until the condition holds, then lets the pages animate.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // After 10 s the loop gives up without failing, leaving the caller's assertions to fail.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 700 ms of looper time for the page animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * What the four pages show, each selected in turn by its tab.
     */
    static String pages(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Each page is read right after its tab click. The last tab is left selected.
        tabs.getChildAt(0).performClick();
        String thermometer = text(activity, R.id.thermometerTextView);
        tabs.getChildAt(1).performClick();
        String hygrometer = text(activity, R.id.hygrometerValueTextView);
        tabs.getChildAt(2).performClick();
        String barometer = text(activity, R.id.barometerValueTextView);
        tabs.getChildAt(3).performClick();
        return thermometer + " " + hygrometer + " " + barometer + " " + text(activity, R.id.temperatureHumidityIndexValueTextView);
    }

    /**
     * Starts the web-services stand-in and points the JVM's HTTP proxy at it.
     */
    static WebServices useWebServices(String outwardAddress) throws Exception {
        WebServices services = new WebServices(WebServices.PLACES, outwardAddress);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(services.port()));
        return services;
    }

    /**
     * Grants the location permissions and gives the GPS provider a fresh fix.
     */
    static void fixAt(double latitude, double longitude) {
        // Age 0: the fix is stamped now.
        fixAt(LocationManager.GPS_PROVIDER, latitude, longitude, 0);
    }

    /**
     * Grants the location permissions and gives the provider a fix of the given age.
     */
    static void fixAt(String provider, double latitude, double longitude, long ageMillis) {
        Application application = RuntimeEnvironment.getApplication();
        // Both permissions are granted whatever the provider.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The age is measured against the real clock.
        fix.setTime(System.currentTimeMillis() - ageMillis);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(provider, true);
        // Replaces any earlier fix of this provider.
        shadowOf(locationManager).setLastKnownLocation(provider, fix);
    }
}
