/*
 * Posted 1000 ms after the animating flag is raised; it lowers the flag again unless the fragment
 * has already been collected.
 */
package com.valrizo.weatherinfo2.fragments;

class TemperatureHumidityIndexResetRunnable implements Runnable
{
	final TemperatureHumidityIndexDialUpdater updater;

	TemperatureHumidityIndexResetRunnable(TemperatureHumidityIndexDialUpdater updater)
	{
		this.updater = updater;
	}

	@Override
	public void run()
	{
		TemperatureHumidityIndexFragment fragment = updater.fragmentRef.get();
		if (fragment != null)
			fragment.animating = false;
	}
}
