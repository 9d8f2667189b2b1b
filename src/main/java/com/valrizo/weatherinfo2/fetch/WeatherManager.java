/*
 * Process-wide singleton that picks either on-device sensors or a network loader for each weather
 * request, and holds the state both paths share. Sensor readings, the last location and an
 * external IP address live in package fields that listeners and tasks write and read. The released
 * flag tells tasks and posted runnables to stop. loadWeather clears that flag; release sets it,
 * resets the cached values and wakes any waiting sensor read through the interned "LOCK" string
 * monitor.
 */
package com.valrizo.weatherinfo2.fetch;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.valrizo.weatherinfo2.util.WeakReferenceTask;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager {

    /**
     * Created lazily in getInstance under the "LOCK" monitor, so concurrent first calls get the
     * same instance.
     */
    private static WeatherManager instance;
    final LocationListener locationListener = new WeatherLocationListener(this);
    final SensorEventListener sensorListener = new SensorValueListener(this);
    String externalIpAddress;
    Location lastLocation;
    /**
     * Float.MIN_VALUE and Integer.MIN_VALUE mark a reading as missing; SensorWeatherTask resets
     * and checks them.
     */
    float lastTemperature = Float.MIN_VALUE;
    int lastHumidity = Integer.MIN_VALUE;
    float lastPressure = Float.MIN_VALUE;
    /**
     * Read by tasks and posted runnables before they call back; true from release until the next
     * loadWeather.
     */
    boolean released = false;

    private WeatherManager() {
    }

    public static WeatherManager getInstance() {
        synchronized ("LOCK") {
            return instance == null ? instance = new WeatherManager() : instance;
        }
    }

    final boolean isValidJson(final String json) {
        boolean valid;
        try {
            // Parsing is the only check: any text the JSONObject constructor accepts is valid, and
            // a parse error is logged and gives false.
            new JSONObject(json);
            valid = true;
        } catch (final JSONException e) {
            logDebug(e.getLocalizedMessage());
            valid = false;
        }
        return valid;
    }

    final boolean isValidIpAddress(final String ipAddress) {
        final Pattern ipv4Pattern = Pattern.compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])");
        final Pattern ipv6Pattern = Pattern.compile("([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}");
        // Rejects empty input and 127.0.0.1. In the IPv4 pattern each of the four dotted parts
        // must be 0 to 255, so 256 in any part fails. The IPv6 pattern accepts only the full
        // eight-group lowercase form, so forms compressed with "::" do not match.
        return !TextUtils.isEmpty(ipAddress) && !"127.0.0.1".equals(ipAddress) && (ipv4Pattern.matcher(ipAddress).matches() || ipv6Pattern.matcher(ipAddress).matches());
    }

    final void fetchIpAddress() {
        logDebug("startFetchIpAddress...");
        // The two lookup threads run concurrently, each named after its class.
        final Thread threadIpInfo = new IpInfoThread(this);
        final Thread threadCheckIp = new CheckIpThread(this);
        threadIpInfo.setName(IpInfoThread.class.getSimpleName());
        threadCheckIp.setName(CheckIpThread.class.getSimpleName());
        threadIpInfo.start();
        threadCheckIp.start();
    }

    final void logDebug(final String message) {
    }

    /**
     * 熱指數
     *
     * @param temperature 攝氏度
     * @param humidity    濕度%
     * @return 熱指數(華氏度)
     */
    public int computeHeatIndex(float temperature, int humidity) {
        // Converts to Fahrenheit, then subtracts a humidity-weighted term. For 30 °C at 60 %: 86 −
        // (0.55 − 0.33) × (54 − 26) = 86 − 6.16 = 79.84, which the cast truncates to 79.
        return (int) (1.8 * temperature + 32 - (0.55 - 0.0055 * humidity) * (1.8 * temperature - 26));
    }

    /**
     * 負責讀取溫度
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void loadWeather(Context context, final WeatherCallback callback, boolean fromInternet, final boolean fahrenheit) {
        synchronized ("LOCK") {
            // A new request clears an earlier release so its callbacks are delivered again.
            released = false;
        }
        // Callbacks are posted to this handler, which runs them on the main thread.
        final Handler handler = new Handler(context.getMainLooper());
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With fromInternet set, or below Android 4.0, the temperature and humidity sensors stay
        // null, which forces the network branch; a device lacking any of the three sensors takes
        // it too.
        final Sensor temperatureSensor = fromInternet ? null : Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? null : sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        final Sensor humiditySensor = fromInternet ? null : Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? null : sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        final Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (temperatureSensor != null && humiditySensor != null && pressureSensor != null) {
            logDebug("loadWeatherInfoAsync from sensor...");
            final WeakReferenceTask task = new SensorWeatherTask(this, context, callback, handler, sensorManager, temperatureSensor, humiditySensor, pressureSensor, fahrenheit);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();
        } else {
            logDebug("loadWeatherInfoAsync from internet...");
            final WeatherLoaderTask task = new WeatherLoaderTask(this, context, callback, handler, locationManager, temperatureSensor, sensorManager, humiditySensor, pressureSensor, fahrenheit);
            // A null return from executeIfContextAlive counts as a failure to start, and the error
            // runnable is posted to the main thread instead.
            if (task.executeIfContextAlive() == null && callback != null) {
                handler.post(new ErrorDeliverRunnable(this, context, callback));
            }
        }
    }

    public void release() {
        // Holding the monitor lets notifyAll wake a sensor read blocked in wait on the same
        // string; that read then sees released and skips its remaining sensors.
        synchronized ("LOCK") {
            lastLocation = null;
            externalIpAddress = null;
            lastTemperature = Float.MIN_VALUE;
            lastHumidity = Integer.MIN_VALUE;
            lastPressure = Float.MIN_VALUE;
            released = true;
            "LOCK".notifyAll();
            logDebug("release -- notifyAll...");
        }
    }
}
