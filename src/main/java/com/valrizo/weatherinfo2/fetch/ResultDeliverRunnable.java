/*
 * Delivers a finished load to the callback on the handler's thread. A valid model goes to
 * onWeatherLoaded, while a null or invalid one becomes the network-not-available error; neither
 * reaches the callback once the owner is released.
 */
package com.valrizo.weatherinfo2.fetch;

import android.content.Context;

import com.valrizo.weatherinfo.R;

class ResultDeliverRunnable implements Runnable
{
	final WeatherLoaderTask task;
	final WeatherInfoModel weatherInfo;
	final Context context;

	ResultDeliverRunnable(WeatherLoaderTask task, WeatherInfoModel weatherInfo, Context context)
	{
		this.task = task;
		this.weatherInfo = weatherInfo;
		this.context = context;
	}

	@Override
	public void run()
	{
		if (weatherInfo != null && weatherInfo.isValid())
		{
			if (task.fahrenheit)
			{
				// The model holds Celsius because the query asks for u="c"; for example 20 becomes
				// 20 × 1.8 + 32 = 68.
				weatherInfo.temperature = weatherInfo.temperature * 1.8f + 32;
			}

			if (!task.owner.released)
			{
				task.callback.onWeatherLoaded(weatherInfo);
			}
		}
		else
		{
			final String errorMessage = context.getString(R.string.network_not_available);
			task.owner.logDebug(errorMessage);

			if (!task.owner.released)
			{
				task.callback.onError(errorMessage);
			}
		}
	}
}
