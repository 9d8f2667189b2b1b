/*
 * Runnable posted to the handler that tells the callback a sensor load has started, unless the
 * manager was released in the meantime.
 */
package com.valrizo.weatherinfo2.fetch;

class ProcessNotifier implements Runnable {
    final SensorWeatherTask task;

    ProcessNotifier(SensorWeatherTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.manager.released)
            task.callback.onLoadStarted();
    }
}
