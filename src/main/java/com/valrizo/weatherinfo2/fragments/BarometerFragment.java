/*
 * Shows the pressure from the shared weather model on a dial, but only while this page is the one
 * the user sees. Data comes in two ways: from the activity's current model when the page becomes
 * visible, and from a local broadcast that is registered only between onResume and onPause. Both
 * paths go through setWeatherInfoModel, which hands the bound views and the pressure to a
 * BarometerDialUpdater on the UI thread. The package-private animating flag is set and cleared by
 * that updater and its helper runnables, and makes updates that arrive mid-animation be dropped.
 * Hiding the page resets the dial and value views for the next reveal.
 */
package com.valrizo.weatherinfo2.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.MainActivity;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;

public class BarometerFragment extends BaseInfoFragment
{
	/**
	 * Written by BarometerDialUpdater and its reset and reveal helpers; while it is true, incoming
	 * models are discarded, not queued.
	 */
	boolean animating;

	private final BroadcastReceiver weatherReceiver = new BarometerReceiver(this);

	private ImageView dialHandlerImageView;

	private RelativeLayout valueLayout;

	private TextView valueTextView;

	/**
	 * Does nothing unless the page is visible and the model is non-null. The views passed on are
	 * the ones bound in onViewCreated, so an update before that hands the updater null views and
	 * it just clears the flag.
	 */
	final void setWeatherInfoModel(WeatherInfoModel weatherInfoModel)
	{
		if (getUserVisibleHint())
		{
			log("setWeatherInfoModel -- weatherInfoModel:" + weatherInfoModel);

			if (weatherInfoModel != null && !animating)
			{
				Activity activity = getActivity();
				Context context = getContext();

				// update the dial on the UI thread
				activity.runOnUiThread(new BarometerDialUpdater(
					this,
					context,
					dialHandlerImageView,
					valueLayout,
					valueTextView,
					weatherInfoModel.pressure
				));
			}
		}
	}

	/**
	 * Empty body, so every log message built by callers is discarded.
	 */
	static void log(String s)
	{
	}

	@Override
	protected void onVisibleToUser()
	{
		log("onVisibleToUser");

		if (getActivity() instanceof MainActivity)
		{
			setWeatherInfoModel(((MainActivity)getActivity()).getWeatherInfo());
		}
	}

	@Override
	protected void onInvisibleToUser()
	{
		log("onInVisibleToUser");

		// reset dial layout
		if (isAdded())
		{
			// With a model present, the dial is hidden until the next update's rotation; with
			// none, it stays visible at rest. clearAnimation after this drops any rotation still
			// in progress.
			dialHandlerImageView.setVisibility(
				getActivity() instanceof MainActivity && ((MainActivity)getActivity()).getWeatherInfo() != null
					? View.INVISIBLE : View.VISIBLE);
			dialHandlerImageView.clearAnimation();
			valueLayout.setVisibility(View.INVISIBLE);
			valueLayout.clearAnimation();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_barometer, container, false);
	}

	@Override
	public void onPause()
	{
		// Pairs with the registration in onResume, so broadcasts reach the fragment only while it
		// is resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(weatherReceiver);

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(weatherReceiver, new IntentFilter(MainActivity.ACTION_UPDATE));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Must run before any update, since setWeatherInfoModel passes these fields straight to
		// the updater.
		dialHandlerImageView = (ImageView)view.findViewById(R.id.barometerDialHandlerImageView);
		valueLayout = (RelativeLayout)view.findViewById(R.id.barometerValueLayout);
		valueTextView = (TextView)view.findViewById(R.id.barometerValueTextView);

		// tint the dial handler
		tintImage(dialHandlerImageView, R.color.colorBarometerText);
	}
}
