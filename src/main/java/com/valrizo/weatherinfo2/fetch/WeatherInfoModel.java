/*
 * Serializable snapshot of one weather reading for a city. Numeric fields use their type's
 * MIN_VALUE as an unset marker, and isValid accepts the model only when the location text is
 * non-empty and none of the markers remain.
 */
package com.valrizo.weatherinfo2.fetch;

import android.text.TextUtils;

import java.io.Serializable;

public class WeatherInfoModel implements Serializable
{
	public final String location;
	/**
	 * Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not a negative bound; here it
	 * only marks an unset value.
	 */
	public float temperature = Float.MIN_VALUE;
	public int humidity = Integer.MIN_VALUE;
	public float pressure = Float.MIN_VALUE;
	public int temperatureHumidityIndex = Integer.MIN_VALUE;
	public long time = Long.MIN_VALUE;
	/**
	 * Records the unit choice; the temperature itself is converted later by ResultDeliverRunnable.
	 */
	public final boolean fahrenheit;

	public WeatherInfoModel(String location, float temperature, int humidity, float pressure,
			int temperatureHumidityIndex, long time, boolean fahrenheit)
	{
		this.location = location;
		this.temperature = temperature;
		this.humidity = humidity;
		this.pressure = pressure;
		this.temperatureHumidityIndex = temperatureHumidityIndex;
		this.time = time;
		this.fahrenheit = fahrenheit;
	}

	public boolean isValid()
	{
		return !TextUtils.isEmpty(location) && temperature != Float.MIN_VALUE && humidity != Integer.MIN_VALUE
				&& pressure != Float.MIN_VALUE && temperatureHumidityIndex != Integer.MIN_VALUE
				&& time != Long.MIN_VALUE;
	}

	@Override
	public String toString()
	{
		return "WeatherInfoModel{" +
				"location='" + location + '\'' +
				", temperature=" + temperature +
				", humidity=" + humidity +
				", pressure=" + pressure +
				", temperatureHumidityIndex=" + temperatureHumidityIndex +
				", time=" + time+
				'}';
	}
}
