/*
 * Runnable that fetches the network-not-available string resource, passes it to the callback's
 * onError and logs it, with no check of owner.released.
 */
package com.valrizo.weatherinfo2.fetch;

import android.content.Context;

import com.valrizo.weatherinfo.R;

class ErrorDeliverRunnable implements Runnable
{
	final WeatherManager owner;
	final Context context;
	final WeatherCallback callback;

	ErrorDeliverRunnable(WeatherManager owner, Context context, WeatherCallback callback)
	{
		this.owner = owner;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		final String errorMessage = context.getString(R.string.network_not_available);
		callback.onError(errorMessage);
		owner.logDebug(errorMessage);
	}
}
