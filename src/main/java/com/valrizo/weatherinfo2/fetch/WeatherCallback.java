package com.valrizo.weatherinfo2.fetch;

public interface WeatherCallback
{
	void onLocationUnavailable();

	void onWeatherLoaded(Object result);

	void onError(String errorMessage);
}
