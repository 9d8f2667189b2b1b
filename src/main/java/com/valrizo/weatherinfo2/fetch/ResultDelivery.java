/*
 * Runnable posted through the handler that passes a sensor result to the callback, or an error
 * message when the result is null or invalid. Either callback is skipped once the manager is
 * released.
 */
package com.valrizo.weatherinfo2.fetch;

import android.content.Context;

import com.valrizo.weatherinfo.R;

class ResultDelivery implements Runnable {
    final SensorWeatherTask task;
    final WeatherInfoModel result;
    final Context context;

    ResultDelivery(SensorWeatherTask task, WeatherInfoModel result, Context context) {
        this.task = task;
        this.result = result;
        this.context = context;
    }

    @Override
    public void run() {
        if (result != null && result.isValid()) {
            // Only temperature is converted, e.g. 25 °C becomes 25 × 1.8 + 32 = 77; the heat index
            // is left as computeHeatIndex produced it.
            if (task.fahrenheit)
                result.temperature = result.temperature * 1.8f + 32;
            if (!task.manager.released)
                task.callback.onWeatherLoaded(result);
        } else {
            // The message is logged even after release but delivered only before it.
            final String message = context.getString(R.string.sensor_not_available);
            task.manager.logDebug(message);
            if (!task.manager.released)
                task.callback.onError(message);
        }
    }
}
