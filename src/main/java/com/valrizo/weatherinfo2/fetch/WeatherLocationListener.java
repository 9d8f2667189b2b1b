/*
 * Location listener that stores a fix into owner.lastLocation and notifies the loader waiting on
 * the shared "LOCK" monitor. lastLocation is null only when getRecentLocation found no recent fix,
 * and once it is set, later fixes leave it unchanged; fixes after release are ignored too.
 * Provider status callbacks do nothing.
 */
package com.valrizo.weatherinfo2.fetch;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class WeatherLocationListener implements LocationListener
{
	final WeatherManager owner;

	WeatherLocationListener(WeatherManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		synchronized ("LOCK")
		{
			if (!owner.released)
			{
				if (owner.lastLocation == null)
				{
					owner.lastLocation = location;
					"LOCK".notify();

					owner.logDebug("onLocationChanged -- notify... mLastKnownLocation:" + owner.lastLocation);
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
