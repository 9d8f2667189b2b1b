/*
 * Animates the temperature-humidity index on a gauge and runs on the UI thread. It sets the value
 * text, then slides the value layout down by a fraction of the gauge height while fading it in
 * over 1000 ms. The fraction comes from a polynomial in the index, with the index clamped to
 * 40–100. Each view is held weakly and checked in turn, and any missing view or an unmeasured
 * gauge aborts the run and clears the fragment's animating flag. Otherwise the reveal listener
 * clears the flag when the animation set ends, with a reset runnable as a timed fallback.
 */
package com.valrizo.weatherinfo2.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

final class TemperatureHumidityIndexDialUpdater implements Runnable
{
	final WeakReference<TemperatureHumidityIndexFragment> fragmentRef;

	private final WeakReference<LinearLayout> levelLayoutRef;

	private final WeakReference<LinearLayout> valueLayoutRef;

	private final WeakReference<TextView> textRef;

	private final WeakReference<ImageView> dialRef;

	private final int index;

	private final Handler handler;

	/**
	 * On true, it posts a reset after 1000 ms, the same length as the animation, so the flag never
	 * stays set if the end callback is lost.
	 */
	void setAnimating(boolean animating)
	{
		TemperatureHumidityIndexFragment fragment = fragmentRef.get();
		if (fragment != null)
		{
			fragment.animating = animating;

			// NOTE it's needed to call setAnimating(false) in all run() return points
			if (animating)
			{
				// reset the animating flag after a delay
				handler.postDelayed(new TemperatureHumidityIndexResetRunnable(this), 1000);
			}
		}
	}

	public TemperatureHumidityIndexDialUpdater(TemperatureHumidityIndexFragment fragment, Context context, LinearLayout level, LinearLayout value, TextView text, ImageView dial, int index)
	{
		this.fragmentRef = new WeakReference<>(fragment);
		this.levelLayoutRef = new WeakReference<>(level);
		this.valueLayoutRef = new WeakReference<>(value);
		this.textRef = new WeakReference<>(text);
		this.dialRef = new WeakReference<>(dial);
		this.handler = new Handler(context.getMainLooper());
		this.index = index;
	}

	@Override
	public void run()
	{
		// The flag is raised first, and every early exit below lowers it again, so a failed run
		// never blocks later models.
		setAnimating(true);

		// get the dial gauge height
		ImageView dial = dialRef.get();
		if (dial != null)
		{
			int dialHeight = dial.getHeight();
			// Before the first layout pass the height is 0, which would give no travel; the run is
			// abandoned and the flag cleared.
			if (dialHeight != 0)
			{
				TextView text = textRef.get();
				if (text != null)
				{
					// update value text
					text.setText(String.valueOf(index));

					LinearLayout levelLayout = levelLayoutRef.get();
					if (levelLayout != null)
					{
						// get level layout location in window
						int[] levelLayoutLocationInWindow = new int[2];
						levelLayout.getLocationInWindow(levelLayoutLocationInWindow);

						// calculate y offset (in the image)
						double y = computeDialOffset(index);

						// compute translation point
						float x = 0f;
						float toX = 0f;
						// Offset in pixels is the fraction times the gauge height; for example, a
						// fraction of 0.5 on a 400 px gauge gives a toY of 200.
						float toY = (float)(y * dialHeight);

						// create animation
						TranslateAnimation animation = new TranslateAnimation(x, toX, 0f, toY);
						animation.setDuration(1000);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
						alphaAnimation.setDuration(1000);
						AnimationSet set = new AnimationSet(false);
						set.addAnimation(animation);
						set.addAnimation(alphaAnimation);
						// Keeps the layout at its moved, opaque end state; without this it would
						// jump back to its start when the set finishes.
						set.setFillAfter(true);
						// Clears the animating flag when the set ends, normally before the 1000 ms
						// fallback reset.
						set.setAnimationListener(new TemperatureHumidityIndexRevealListener(this));

						LinearLayout layout = valueLayoutRef.get();
						if (layout != null)
						{
							layout.startAnimation(set);
						}
						else
							setAnimating(false);
					}
					else
						setAnimating(false);
				}
				else
					setAnimating(false);
			}
			else
				setAnimating(false);
		}
		else
			setAnimating(false);
	}

	/**
	 * Returns a vertical offset as a fraction of gauge height.
	 */
	private double computeDialOffset(int index)
	{
		// get the index in range 40 - 100
		if (index < 40)
			index = 40;
		// Values outside the range are clamped first, so an index of 120 gives the same offset as
		// 100 and the fit is never evaluated outside 40–100.
		if (index > 100)
			index = 100;

		// compute dial value with a polynomial fit
		return -305.21678 + 29.206628 * index - 1.1383737 * index * index + 0.02317136 * index * index * index
			- 0.00025983916 * index * index * index * index
			+ 1.5222262 * Math.pow(10, -6) * index * index * index * index * index
			- 3.6419142 * Math.pow(10, -9) * index * index * index * index * index * index;
	}
}
