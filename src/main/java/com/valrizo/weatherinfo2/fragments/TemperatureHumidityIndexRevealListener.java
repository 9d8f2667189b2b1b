package com.valrizo.weatherinfo2.fragments;

import android.view.animation.Animation;

/**
 * Listens to the gauge animation set: when it ends, the fragment's animating flag is cleared
 * through the updater, and the start and repeat events are ignored.
 */
class TemperatureHumidityIndexRevealListener implements Animation.AnimationListener
{
	final TemperatureHumidityIndexDialUpdater updater;

	TemperatureHumidityIndexRevealListener(TemperatureHumidityIndexDialUpdater updater)
	{
		this.updater = updater;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		updater.setAnimating(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}
