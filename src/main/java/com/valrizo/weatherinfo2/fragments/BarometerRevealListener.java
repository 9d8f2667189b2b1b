/*
 * Closes a barometer animation cycle: when the value layout's fade-in ends, it clears the
 * fragment's animating flag through the updater; start and repeat events are ignored.
 */
package com.valrizo.weatherinfo2.fragments;

import android.view.animation.Animation;

class BarometerRevealListener implements Animation.AnimationListener
{
	final BarometerRevealRunnable reveal;

	BarometerRevealListener(BarometerRevealRunnable reveal)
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
