/*
 * Background task that reads the ambient temperature, humidity and pressure sensors one after
 * another and posts the outcome through a handler. For each reading it resets the matching
 * WeatherManager field to its sentinel, registers the shared listener and waits up to 30 seconds
 * on the "LOCK" monitor, then reads the field back. Java interns string literals, so this monitor
 * is the same object that WeatherManager locks and notifies in release, and a release ends any
 * wait early. Start and result notices go through the handler, so the callback runs on that
 * handler's looper thread.
 */
package com.valrizo.weatherinfo2.fetch;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.util.WeakReferenceTask;

class SensorWeatherTask extends WeakReferenceTask {
    final WeatherManager manager;
    final WeatherCallback callback;
    final Handler handler;
    final SensorManager sensorManager;
    final Sensor temperatureSensor;
    final Sensor humiditySensor;
    final Sensor pressureSensor;
    /**
     * When true, ResultDelivery converts the temperature to Fahrenheit before delivery; the model
     * is also built with this flag.
     */
    final boolean fahrenheit;

    SensorWeatherTask(WeatherManager manager, Context reference, WeatherCallback callback, Handler handler, SensorManager sensorManager, Sensor temperatureSensor, Sensor humiditySensor, Sensor pressureSensor, boolean fahrenheit) {
        super(reference);
        this.manager = manager;
        this.callback = callback;
        this.handler = handler;
        this.sensorManager = sensorManager;
        this.temperatureSensor = temperatureSensor;
        this.humiditySensor = humiditySensor;
        this.pressureSensor = pressureSensor;
        this.fahrenheit = fahrenheit;
    }

    protected WeatherInfoModel readSensors(Context context, Void... params) {
        try {
            // wait requires the monitor to be held, and it releases the monitor while blocked, so
            // release can take the same lock and call notifyAll.
            synchronized ("LOCK") {
                try {
                    // Float.MIN_VALUE, the smallest positive float, marks "no reading"; a value
                    // still equal to it after the wait counts as missing.
                    manager.lastTemperature = Float.MIN_VALUE;
                    // After a release the remaining sensors are skipped without registering or
                    // waiting.
                    if (!manager.released) {
                        manager.logDebug("loadWeatherInfoAsync -- wait temperatureSensor...");
                        sensorManager.registerListener(manager.sensorListener, temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
                        "LOCK".wait(30000L);
                    }
                } catch (final InterruptedException e) {
                    manager.logDebug(e.getLocalizedMessage());
                    // Restores the interrupt flag; while it is set the next wait throws at once,
                    // so the later steps end without waiting.
                    Thread.currentThread().interrupt();
                }
                try {
                    manager.lastHumidity = Integer.MIN_VALUE;
                    if (!manager.released) {
                        manager.logDebug("loadWeatherInfoAsync -- wait humiditySensor...");
                        sensorManager.registerListener(manager.sensorListener, humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);
                        "LOCK".wait(30000L);
                    }
                } catch (final InterruptedException e) {
                    manager.logDebug(e.getLocalizedMessage());
                    Thread.currentThread().interrupt();
                }
                try {
                    manager.lastPressure = Float.MIN_VALUE;
                    if (!manager.released) {
                        manager.logDebug("loadWeatherInfoAsync -- wait pressureSensor...");
                        sensorManager.registerListener(manager.sensorListener, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
                        "LOCK".wait(30000L);
                    }
                } catch (final InterruptedException e) {
                    manager.logDebug(e.getLocalizedMessage());
                    Thread.currentThread().interrupt();
                }
                if (!manager.released) {
                    final String location = context.getString(R.string.location_indoor);
                    // The heat index is computed only when both temperature and humidity arrived;
                    // e.g. 30 °C at 60 % gives 79.
                    final int heatIndex = manager.lastTemperature != Float.MIN_VALUE && manager.lastHumidity != Integer.MIN_VALUE ? manager.computeHeatIndex(manager.lastTemperature, manager.lastHumidity) : Integer.MIN_VALUE;
                    // A result is built only when all three readings and the heat index are
                    // present; otherwise null is returned and ResultDelivery reports the sensor as
                    // unavailable.
                    if (manager.lastTemperature != Float.MIN_VALUE && manager.lastHumidity != Integer.MIN_VALUE && manager.lastPressure != Float.MIN_VALUE && heatIndex != Integer.MIN_VALUE) {
                        return new WeatherInfoModel(location, manager.lastTemperature, manager.lastHumidity, manager.lastPressure, heatIndex, System.currentTimeMillis(), fahrenheit);
                    }
                }
            }
        } catch (final Exception e) {
            manager.logDebug(e.getLocalizedMessage());
        } finally {
            // The listener stays registered across all three steps and is removed here on every
            // exit, including a released manager or an exception.
            sensorManager.unregisterListener(manager.sensorListener);
        }
        return null;
    }

    @Override
    protected Object runInBackground(Object ref, Object[] params) {
        // The reference held by the task is treated as a Context.
        return readSensors((Context) ref);
    }

    protected void notifyStart(Context context) {
        // With a null callback nothing is posted.
        if (callback != null)
            handler.post(new ProcessNotifier(this));
    }

    protected void notifyResult(Context context, WeatherInfoModel result) {
        if (callback != null)
            handler.post(new ResultDelivery(this, result, context));
    }

    @Override
    protected void onOwnerPreExecute(Object ref) {
        notifyStart((Context) ref);
    }

    @Override
    protected void onOwnerPostExecute(Object ref, Object result) {
        notifyResult((Context) ref, (WeatherInfoModel) result);
    }
}
