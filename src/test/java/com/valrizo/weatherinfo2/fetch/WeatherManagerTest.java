/*
 * Checks WeatherManager under Robolectric: its address check, its heat index, how a finished load
 * reaches the callback, and how a load cancelled while waiting for a GPS fix ends. Every test uses
 * the object that getInstance returns, and release runs after each test. The two load tests set
 * the released flag to false before they deliver or start anything. The last test starts the
 * WebServices server as the HTTP proxy, and the finally block takes it down again.
 */
package com.valrizo.weatherinfo2.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservices.WebServices;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    /**
     * Fetched when each test instance is built. The release method below runs on it after every
     * test.
     */
    private final WeatherManager manager = WeatherManager.getInstance();

    @After
    public void release() {
        manager.release();
    }

    @Test
    public void acceptsOnlyFullAddressesOtherThanLoopback() {
        assertTrue(manager.isValidIpAddress("0.0.0.0"));
        assertTrue(manager.isValidIpAddress("255.255.255.255"));
        assertFalse(manager.isValidIpAddress("256.1.1.1"));
        assertFalse(manager.isValidIpAddress("1.2.3"));
        assertFalse(manager.isValidIpAddress("127.0.0.1"));
        // The eight-group lowercase form passes. The same address in capitals fails, and so does
        // the compressed ::1.
        assertTrue(manager.isValidIpAddress("2001:db8:0:0:0:0:0:1"));
        assertFalse(manager.isValidIpAddress("2001:DB8:0:0:0:0:0:1"));
        assertFalse(manager.isValidIpAddress("::1"));
        // Empty and null input give false; neither throws.
        assertFalse(manager.isValidIpAddress(""));
        assertFalse(manager.isValidIpAddress(null));
    }

    /**
     * The first argument is degrees Celsius and the second a humidity percent. 30 and 14 enter the
     * inline sums as 86 and 57.2 °F, and each sum is checked as the whole number below it.
     */
    @Test
    public void heatIndexTakesCelsiusAndGivesWholeFahrenheit() {
        // 86 - 0.275 * 28 = 78.3
        assertEquals(78, manager.computeHeatIndex(30f, 50));
        // 57.2 + 0.1045 * 0.8 = 57.28
        assertEquals(57, manager.computeHeatIndex(14f, 81));
        // at 100 % the correction vanishes
        assertEquals(32, manager.computeHeatIndex(0f, 100));
    }

    @Test
    public void anInvalidResultIsDeliveredAsTheErrorMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-slot array, because the anonymous callback can only use effectively final locals.
        // The callback that runs last leaves its argument here, whether a model or a message.
        final Object[] delivered = new Object[1];
        WeatherCallback callback = new WeatherCallback() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onWeatherLoaded(Object result) {
                delivered[0] = result;
            }

            @Override
            public void onError(String errorMessage) {
                delivered[0] = errorMessage;
            }
        };
        // This task is never executed in this test. It only carries the manager, context and
        // callback to the runnables below.
        WeatherLoaderTask task = new WeatherLoaderTask(manager, context, callback, null, null, null, null, null, null, true);
        // as a new load does, after the release of an earlier one
        manager.released = false;

        // A model whose first argument is empty is treated as invalid, so run hands the callback
        // the message string instead of the model.
        new ResultDeliverRunnable(task, new WeatherInfoModel("", 20f, 50, 1000f, 66, 1L, true), context).run();
        assertEquals("Network not available", delivered[0]);
        WeatherInfoModel valid = new WeatherInfoModel("Paris", 20f, 50, 1000f, 66, 1L, true);
        new ResultDeliverRunnable(task, valid, context).run();
        assertEquals(valid, delivered[0]);
        // Delivery converts the model in place: the 20 passed as temperature reads 68 afterwards,
        // since 20 × 9/5 + 32 = 68.
        assertEquals(68f, valid.temperature, 0.001f);
    }

    @Test
    public void aLoadCancelledWhileItWaitsForAFixLooksNoFurther() throws Exception {
        WebServices services = new WebServices(WebServices.PLACES, "126.1.2.3");
        // These properties send the app's plain-HTTP requests to the local server. The finally
        // block clears them and stops the server, so no later test is pointed at a dead port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(services.port()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            manager.released = false;
            // The callback is null, so the outcome is read only from the task status and the
            // manager's field. The Handler posts onto the main looper, which the loops below idle
            // by hand.
            AsyncTask task = new WeatherLoaderTask(manager, context, null, new Handler(Looper.getMainLooper()), locationManager,
                    null, (SensorManager) context.getSystemService(Context.SENSOR_SERVICE), null, null, false).executeIfContextAlive();
            // One ten-second deadline covers both waits. Each pass idles the main looper so that
            // anything posted to it runs.
            long end = System.currentTimeMillis() + 10000;
            // A GPS request recorded by the shadow shows the task has reached the point of waiting
            // for a fix.
            while (shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // With true, AsyncTask also interrupts the background thread if it is running.
            task.cancel(true);
            while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
            // A null here shows that the cancelled load set no outward address.
            assertNull(manager.externalIpAddress);
        } finally {
            services.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
