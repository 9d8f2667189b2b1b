package com.valrizo.weatherinfo2.fetch;

import android.content.Context;

import com.valrizo.weatherinfo.R;

class ErrorDeliverRunnable implements Runnable
{
	final WeatherManager owner;
	final Context aContext;
	final WeatherCallback aCallback;

	ErrorDeliverRunnable(WeatherManager owner, Context aContext, WeatherCallback aCallback)
	{
		this.owner = owner;
		this.aContext = aContext;
		this.aCallback = aCallback;
	}

	@Override
	public void run()
	{
		final String errorMessage = aContext.getString(R.string.network_not_available);
		aCallback.onError(errorMessage);
		owner.logDebug(errorMessage);
	}
}
