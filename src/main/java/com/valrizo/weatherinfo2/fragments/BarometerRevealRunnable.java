/*
 * Posted by the updater to run once the dial rotation is over. It fades the value layout in over
 * 950 ms with a listener that clears the animating flag at the end. If the layout has been
 * collected, it clears the flag at once instead.
 */
package com.valrizo.weatherinfo2.fragments;

import android.widget.RelativeLayout;

import com.valrizo.weatherinfo2.util.AnimationHelper;

class BarometerRevealRunnable implements Runnable
{
	final BarometerDialUpdater updater;

	BarometerRevealRunnable(BarometerDialUpdater updater)
	{
		this.updater = updater;
	}

	@Override
	public void run()
	{
		RelativeLayout layout = updater.layoutRef.get();
		if (layout != null)
		{
			AnimationHelper.startFadeInAnimation(
				layout,
				950L
			).setAnimationListener(new BarometerRevealListener(this));
		}
		else
			updater.setAnimating(false);
	}
}
