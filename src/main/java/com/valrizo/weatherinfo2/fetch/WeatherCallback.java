/*
 * Receiver of load progress; the posted runnables invoke these methods on the handler's thread.
 */
package com.valrizo.weatherinfo2.fetch;

public interface WeatherCallback
{
	void onLoadStarted();

	void onWeatherLoaded(Object result);

	void onError(String errorMessage);
}
