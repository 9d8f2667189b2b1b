/*
 * Unregisters the owner's shared location listener from the task's LocationManager, run through
 * the handler. removeUpdates is called only when fine or coarse permission is granted. Either one
 * suffices, because isGpsAvailable and isNetworkAvailable may each have registered with just one
 * of them.
 */
package com.valrizo.weatherinfo2.fetch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

class LocationRemoveRunnable implements Runnable
{
	final WeatherLoaderTask task;
	final Context context;

	LocationRemoveRunnable(WeatherLoaderTask task, Context context)
	{
		this.task = task;
		this.context = context;
	}

	@Override
	public void run()
	{
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			task.locationManager.removeUpdates(task.owner.locationListener);
		}
	}
}
