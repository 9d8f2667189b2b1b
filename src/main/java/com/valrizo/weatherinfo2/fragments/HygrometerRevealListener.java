package com.valrizo.weatherinfo2.fragments;

import android.view.animation.Animation;

/**
 * When the value layout's fade-in ends, it clears the hygrometer fragment's animating flag through
 * the updater; the other callbacks are empty.
 */
class HygrometerRevealListener implements Animation.AnimationListener
{
	final HygrometerRevealRunnable reveal;

	HygrometerRevealListener(HygrometerRevealRunnable reveal)
	{
		this.reveal = reveal;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		reveal.updater.setAnimating(false);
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
