/*
 * Fallback posted by setAnimating(true) that clears the fragment's animating flag; does nothing
 * once the fragment is gone.
 */
package com.valrizo.weatherinfo2.fragments;

class HygrometerResetRunnable implements Runnable
{
	final HygrometerDialUpdater updater;

	HygrometerResetRunnable(HygrometerDialUpdater updater)
	{
		this.updater = updater;
	}

	@Override
	public void run()
	{
		HygrometerFragment fragment = updater.fragmentRef.get();
		if (fragment != null)
			fragment.animating = false;
	}
}
