/*
 * Shows the temperature-humidity index as a marker that slides along a gauge while this page is
 * visible. Models come from the activity when the page becomes visible and from a local update
 * broadcast while the fragment is resumed. Both pass through setWeatherInfoModel, which starts a
 * TemperatureHumidityIndexDialUpdater on the UI thread with the four bound views and the index. A
 * shared animating flag drops models that arrive mid-animation. Hiding the page clears the value
 * layout's kept animation and hides it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.MainActivity;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;

public class TemperatureHumidityIndexFragment extends BaseInfoFragment
{
	/**
	 * Raised and lowered by TemperatureHumidityIndexDialUpdater and its helpers; while it is true,
	 * new models are ignored.
	 */
	boolean animating;

	/**
	 * Ignored unless the page is visible, the model is non-null and no animation is running; the
	 * updater itself handles views that are missing or not yet measured.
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

				// update the gauge on the UI thread
				activity.runOnUiThread(new TemperatureHumidityIndexDialUpdater(
					this,
					context,
					levelLayout,
					valueLayout,
					valueTextView,
					dialGauge,
					weatherInfoModel.temperatureHumidityIndex
				));
			}
		}
	}

	/**
	 * Empty, so all log calls for this page and its receiver are no-ops.
	 */
	static void log(String s)
	{
	}

	private final BroadcastReceiver indexReceiver = new TemperatureHumidityIndexReceiver(this);

	private LinearLayout levelLayout;

	private LinearLayout valueLayout;

	private TextView valueTextView;

	private ImageView dialGauge;

	@Override
	protected void onVisibleToUser()
	{
		log("onVisibleToUser");

		// load the data if layout is visible
		if (getActivity() instanceof MainActivity)
		{
			setWeatherInfoModel(((MainActivity)getActivity()).getWeatherInfo());
		}
	}

	@Override
	protected void onInvisibleToUser()
	{
		log("onInVisibleToUser");

		if (isAdded())
		{
			// reset dial layout
			valueLayout.clearAnimation();
			// Clearing first drops the translated end state kept by fillAfter, so the next reveal
			// starts again from the layout's own position.
			valueLayout.setVisibility(View.INVISIBLE);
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
		return inflater.inflate(R.layout.fragment_temperature_humidity_index, container, false);
	}

	@Override
	public void onPause()
	{
		// Matched with the registration in onResume, so broadcasts are handled only while the
		// fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(indexReceiver);

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(indexReceiver, new IntentFilter(MainActivity.ACTION_UPDATE));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The gauge is measured in the updater, so these bindings must be in place and laid out
		// before an animation can run.
		levelLayout = (LinearLayout)view.findViewById(R.id.temperatureHumidityIndexLevelLayout);
		valueLayout = (LinearLayout)view.findViewById(R.id.temperatureHumidityIndexValueLayout);
		valueTextView = (TextView)view.findViewById(R.id.temperatureHumidityIndexValueTextView);
		dialGauge = (ImageView)view.findViewById(R.id.temperatureHumidityIndexDialGaugeImageView);

	}

}
