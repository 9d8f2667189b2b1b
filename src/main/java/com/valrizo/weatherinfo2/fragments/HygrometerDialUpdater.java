package com.valrizo.weatherinfo2.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.util.AnimationHelper;

import java.lang.ref.WeakReference;

/**
 * One humidity dial update; weak references avoid holding the fragment and its views.
 */
final class HygrometerDialUpdater implements Runnable
{
	final WeakReference<HygrometerFragment> fragmentRef;

	private final WeakReference<ImageView> dialRef;

	final WeakReference<LinearLayout> layoutRef;

	private final WeakReference<TextView> valueRef;

	private final int humidity;

	private final Handler handler;

	/**
	 * True also schedules a reset after 2000 ms, past the 1010 ms rotation and the 950 ms fade, so
	 * the flag cannot stay stuck.
	 */
	final void setAnimating(boolean animating)
	{
		HygrometerFragment fragment = fragmentRef.get();
		if (fragment != null)
		{
			fragment.animating = animating;

			// NOTE it's needed to call setAnimating(false) in all run() return points
			if (animating)
			{
				// reset the animating flag after a delay
				handler.postDelayed(new HygrometerResetRunnable(this), 2000);
			}
		}
	}

	public HygrometerDialUpdater(HygrometerFragment fragment, Context context, ImageView dial, LinearLayout layout, TextView value, int humidity)
	{
		this.fragmentRef = new WeakReference<>(fragment);
		this.dialRef = new WeakReference<>(dial);
		this.layoutRef = new WeakReference<>(layout);
		this.valueRef = new WeakReference<>(value);
		this.handler = new Handler(context.getMainLooper());
		this.humidity = humidity;
	}

	@Override
	public void run()
	{
		// Set first to block overlapping updates; every exit path below clears it.
		setAnimating(true);

		TextView value = valueRef.get();
		if (value != null)
		{
			// update value text
			value.setText(humidity + value.getContext().getString(R.string.percent));


			// calculate dial angle
			float angle = 1.8f * humidity - 90.0f;
			if (angle < -90.0f)
				angle = -90.0f;
			if (angle > 90.0f)
				angle = 90.0f;

			// animate dial rotation
			ImageView dial = dialRef.get();
			if (dial != null)
			{
				dial.setVisibility(View.INVISIBLE);
				dial.clearAnimation();
				AnimationHelper.startRotateAnimation(dial, -90.0f, angle, 1000, 0.85f);

				// animate revealing the value
				LinearLayout layout = layoutRef.get();
				if (layout != null)
				{
					layout.setVisibility(View.INVISIBLE);
					layout.clearAnimation();
					// Starts the fade 10 ms after the 1000 ms rotation ends.
					handler.postDelayed(new HygrometerRevealRunnable(this), 1000 + 10);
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
}
