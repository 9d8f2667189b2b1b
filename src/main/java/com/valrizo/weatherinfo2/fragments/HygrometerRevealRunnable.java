/*
 * Runs after the dial rotation delay and fades the value layout in over 950 ms, attaching a
 * listener that clears the animating flag when done. If the layout has been collected, it clears
 * the flag directly.
 */
package com.valrizo.weatherinfo2.fragments;

import android.widget.LinearLayout;

import com.valrizo.weatherinfo2.util.AnimationHelper;

class HygrometerRevealRunnable implements Runnable
{
	final HygrometerDialUpdater updater;

	HygrometerRevealRunnable(HygrometerDialUpdater updater)
	{
		this.updater = updater;
	}

	@Override
	public void run()
	{
		LinearLayout layout = updater.layoutRef.get();
		if (layout != null)
		{
			AnimationHelper.startFadeInAnimation(
				layout,
				950L
			).setAnimationListener(new HygrometerRevealListener(this));
		}
		else
			updater.setAnimating(false);
	}
}
