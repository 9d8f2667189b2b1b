/*
 * Builds the settings screen from the settings XML and offers static readers for the data-provider
 * and temperature-unit choices stored in default shared preferences. If the device lacks any of
 * the ambient temperature, relative humidity or pressure sensors, the screen forces the provider
 * list to the internet value and disables it. applyDefaultDataProvider writes that same value into
 * the stored preferences, so isInternetProvider then reports true on such devices.
 */
package com.valrizo.weatherinfo2.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.valrizo.weatherinfo.R;

/**
 * Settings screen built on PreferenceFragment; on devices lacking the sensors it forces the internet data
 * provider.
 */
public class SettingsFragment extends PreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		// check if required sensors aren't available
		ListPreference preference = (ListPreference)findPreference(getString(R.string.pref_key_data_providers));
		// The preference is forced and disabled only when a sensor is missing; on equipped devices
		// the user's choice is left as is.
		if (!hasRequiredSensors(getActivity()))
		{
			preference.setValue(getString(R.string.pref_data_provider_internet_value));
			preference.setEnabled(false);
		}
	}

	/**
	 * Writes only on devices without the sensors; apply() saves asynchronously, but later reads
	 * through the same preferences already see the value.
	 */
	public static void applyDefaultDataProvider(Context context)
	{
		if (!hasRequiredSensors(context))
		{
			// update the default shared preferences value
			SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
			defaults.edit().putString(context.getString(R.string.pref_key_data_providers), context.getString(R.string.pref_data_provider_internet_value)).apply();
		}
	}

	/**
	 * A missing key falls back to the sensors value, so this returns false until the internet
	 * value has been stored.
	 */
	public static boolean isInternetProvider(Context context)
	{
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
		return defaults.getString(context.getString(R.string.pref_key_data_providers), context.getString(R.string.pref_data_provider_sensors_value))
			.equals(context.getString(R.string.pref_data_provider_internet_value));
	}

	/**
	 * With no stored unit the default is Celsius, so the result is false.
	 */
	public static boolean isFahrenheit(Context context)
	{
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
		return defaults.getString(
			context.getString(R.string.pref_key_degrees_units),
			context.getString(R.string.pref_unit_celsius_value)).equals(context.getString(R.string.pref_unit_fahrenheit_value));
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean hasRequiredSensors(Context context)
	{
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// Below API 14 the temperature and humidity sensors are not queried and count as absent,
		// so such devices always report false; TargetApi only silences lint for these guarded
		// constants.
		Sensor temperatureSensor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) : null;
		Sensor humiditySensor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) : null;
		Sensor barometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		return temperatureSensor != null && humiditySensor != null && barometerSensor != null;
	}
}
