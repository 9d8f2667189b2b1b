/*
 * Forwards weather-update broadcasts to its barometer fragment: for the update action it reads the
 * serializable model extra and passes it to setWeatherInfoModel, which itself ignores null models;
 * any other action is dropped.
 */
package com.valrizo.weatherinfo2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrizo.weatherinfo2.MainActivity;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;

class BarometerReceiver extends BroadcastReceiver
{
	final BarometerFragment fragment;

	BarometerReceiver(BarometerFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		BarometerFragment.log("onReceive -- action:" + action);

		if (MainActivity.ACTION_UPDATE.equals(action))
		{
			fragment.setWeatherInfoModel((WeatherInfoModel)intent.getSerializableExtra(MainActivity.RESULT_EXTRA));
		}
	}
}
