/*
 * Fallback posted by setAnimating(true): clears the fragment's animating flag, or does nothing if
 * the fragment has been collected.
 */
package com.valrizo.weatherinfo2.fragments;

class BarometerResetRunnable implements Runnable
{
	final BarometerDialUpdater updater;

	BarometerResetRunnable(BarometerDialUpdater updater)
	{
		this.updater = updater;
	}

	@Override
	public void run()
	{
		BarometerFragment fragment = updater.fragmentRef.get();
		if (fragment != null)
		{
			fragment.animating = false;
		}
	}
}
