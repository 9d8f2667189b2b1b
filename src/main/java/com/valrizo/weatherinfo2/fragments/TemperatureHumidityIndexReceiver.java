/*
 * Relays update broadcasts to its index fragment: when the action is the update action, it casts
 * the serializable model extra and calls setWeatherInfoModel, which drops null models; any other
 * action is ignored.
 */
package com.valrizo.weatherinfo2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrizo.weatherinfo2.MainActivity;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;

class TemperatureHumidityIndexReceiver extends BroadcastReceiver
{
	final TemperatureHumidityIndexFragment fragment;

	TemperatureHumidityIndexReceiver(TemperatureHumidityIndexFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		TemperatureHumidityIndexFragment.log("onReceive -- action:" + action);

		if (MainActivity.ACTION_UPDATE.equals(action))
		{
			fragment.setWeatherInfoModel((WeatherInfoModel)intent.getSerializableExtra(MainActivity.RESULT_EXTRA));
		}
	}
}
