package com.valrizo.weatherinfo2.fragments;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrizo.weatherinfo2.util.AnimationHelper;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * One dial update; weak references keep it from holding the fragment or its views after they go
 * away.
 */
final class BarometerDialUpdater implements Runnable
{
	final WeakReference<BarometerFragment> fragmentRef;

	private final WeakReference<ImageView> dialRef;

	final WeakReference<RelativeLayout> layoutRef;

	private final WeakReference<TextView> valueRef;

	private final float pressure;

	private final Handler handler;

	private final DecimalFormat format;

	/**
	 * Setting true also schedules a reset after 2000 ms, past the 1010 ms rotation and the 950 ms
	 * reveal, so the flag clears even if the ending callback never comes.
	 */
	final void setAnimating(boolean animating)
	{
		BarometerFragment fragment = fragmentRef.get();
		if (fragment != null)
		{
			fragment.animating = animating;

			// NOTE it's needed to call setAnimating(false) in all run() return points
			if (animating)
			{
				// reset the animating flag after a delay
				handler.postDelayed(new BarometerResetRunnable(this), 2000);
			}
		}
	}

	public BarometerDialUpdater(BarometerFragment fragment, Context context, ImageView dial, RelativeLayout layout, TextView value, float pressure)
	{
		this.fragmentRef = new WeakReference<>(fragment);
		this.dialRef = new WeakReference<>(dial);
		this.layoutRef = new WeakReference<>(layout);
		this.valueRef = new WeakReference<>(value);
		this.handler = new Handler(context.getMainLooper());
		this.pressure = pressure;
		// Pattern ".0" prints one decimal, e.g. 1013.25 as 1013.2 or 1013.3 by HALF_EVEN rounding.
		this.format = new DecimalFormat(".0");
	}

	@Override
	public void run()
	{
		// Set first so a second update cannot start while this one runs; every exit below clears
		// it again.
		setAnimating(true);

		TextView value = valueRef.get();
		if (value != null)
		{
			// update value text
			value.setText(format.format(pressure));


			// calculate dial angle
			float angle = 3.0f * (pressure - 974.0f) - 108.0f;
			// 974 maps to -108 degrees and each unit adds 3; 1010 gives 0 degrees, and the range
			// 974 to 1046 spans ±108.
			if (angle < -108.0f)
				angle = -108.0f;
			if (angle > 108.0f)
				angle = 108.0f;

			// animate dial rotation
			ImageView dial = dialRef.get();
			if (dial != null)
			{
				dial.setVisibility(View.INVISIBLE);
				dial.clearAnimation();
				AnimationHelper.startRotateAnimation(dial, -108.0f, angle, 1000, 0.85f);

				// animate revealing the value
				RelativeLayout layout = layoutRef.get();
				if (layout != null)
				{
					layout.setVisibility(View.INVISIBLE);
					layout.clearAnimation();
					// The extra 10 ms puts the reveal just after the 1000 ms rotation.
					handler.postDelayed(new BarometerRevealRunnable(this), 1000 + 10);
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
