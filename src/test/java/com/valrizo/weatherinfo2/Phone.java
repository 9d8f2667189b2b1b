package com.valrizo.weatherinfo2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The phone as the tests use it: the app's start, and its three weather sensors as Robolectric's
 * sensor manager fakes them.
 */
final class Phone {
    private static final int[] TYPES = {Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_PRESSURE};

    private static SensorManager manager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sets when MainActivity last started a load; its throttle is static and reads the real clock.
     */
    static void setLastRequest(long millis) throws ReflectiveOperationException {
        Field lastRequestMillis = MainActivity.class.getDeclaredField("lastRequestMillis");
        lastRequestMillis.setAccessible(true);
        lastRequestMillis.setLong(null, millis);
    }

    /**
     * Opens the main screen, past the throttle of a load in an earlier test.
     */
    static ActivityController<MainActivity> start() throws ReflectiveOperationException {
        setLastRequest(0);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void addSensors() {
        for (int type : TYPES) {
            shadowOf(manager(RuntimeEnvironment.getApplication())).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /**
     * Answers the running load's three sensor reads in turn, then waits until the activity shows
     * a new result and its pages have animated.
     */
    static WeatherInfoModel feed(MainActivity activity, float... values) throws InterruptedException {
        WeatherInfoModel previous = activity.getWeatherInfo();
        SensorManager manager = manager(activity);
        ShadowSensorManager shadow = shadowOf(manager);
        for (int i = 0; i < TYPES.length; i++) {
            Sensor sensor = manager.getDefaultSensor(TYPES[i]);
            long end = System.currentTimeMillis() + 5000;
            while (shadow.getListeners().isEmpty() || !shadow.hasListener(shadow.getListeners().get(0), sensor)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no sensor read");
                }
                Thread.sleep(5);
            }
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{values[i]}).build());
        }
        long end = System.currentTimeMillis() + 5000;
        while (activity.getWeatherInfo() == previous && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return activity.getWeatherInfo();
    }
}
