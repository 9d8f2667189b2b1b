/*
 * Registers the owner's location listener with each provider that is both enabled and permitted,
 * unless the owner is released.
 */
package com.valrizo.weatherinfo2.fetch;

import android.content.Context;
import android.location.LocationManager;

class LocationRequestRunnable implements Runnable
{
	final WeatherLoaderTask task;
	final Context context;

	LocationRequestRunnable(WeatherLoaderTask task, Context context)
	{
		this.task = task;
		this.context = context;
	}

	@Override
	public void run()
	{
		if (!task.owner.released)
		{
			if (task.isGpsAvailable(context, task.locationManager))
			{
				// Zero minimum time and distance ask for every fix, though WeatherLocationListener
				// keeps only the first. Because this runs on the handler's thread, that thread's
				// Looper delivers the callbacks while the loader thread sits in wait.
				task.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						task.owner.locationListener);
			}

			if (task.isNetworkAvailable(context, task.locationManager))
			{
				task.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
						task.owner.locationListener);
			}
		}
	}
}
