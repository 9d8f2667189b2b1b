/*
 * Shows the relative humidity from the shared weather model on a dial while this page is the
 * visible one. When the page becomes visible it takes the activity's current model, and while
 * resumed it also takes models from a local update broadcast. Both go through setWeatherInfoModel,
 * which starts a HygrometerDialUpdater on the UI thread with the bound views and the humidity. A
 * shared animating flag, set and cleared by that updater and its helpers, drops any models that
 * arrive mid-animation. Hiding the page resets the dial and the value layout.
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

public class HygrometerFragment extends BaseInfoFragment
{
	/**
	 * Set by HygrometerDialUpdater for the length of the rotation and fade; while it is true,
	 * setWeatherInfoModel ignores new models.
	 */
	boolean animating;

	private final BroadcastReceiver humidityReceiver = new HygrometerReceiver(this);

	private ImageView dialHandlerImageView;

	private LinearLayout valueLayout;

	private TextView valueTextView;

	/**
	 * Acts only when the page is visible, the model is non-null and no animation is running.
	 * Otherwise the model is dropped, and the next broadcast or visibility change brings fresh
	 * data.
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
				activity.runOnUiThread(new HygrometerDialUpdater(
					this,
					context,
					dialHandlerImageView,
					valueLayout,
					valueTextView,
					weatherInfoModel.humidity
				));
			}
		}
	}

	/**
	 * Empty body, so the log calls here and in the receiver have no effect.
	 */
	static void log(String s)
	{
	}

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

		// Guards against the hint changing before the fragment is attached, when the view fields
		// may still be null.
		if (isAdded())
		{
			// reset dial layout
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
		return inflater.inflate(R.layout.fragment_hygrometer, container, false);
	}

	@Override
	public void onPause()
	{
		// Registered in onResume and removed here, so the receiver runs only while the fragment is
		// resumed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(humidityReceiver);

		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(humidityReceiver, new IntentFilter(MainActivity.ACTION_UPDATE));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// These bindings must exist before any update, because setWeatherInfoModel passes them to
		// the updater.
		dialHandlerImageView = (ImageView)view.findViewById(R.id.hygrometerDialHandlerImageView);
		valueLayout = (LinearLayout)view.findViewById(R.id.hygrometerValueLayout);
		valueTextView = (TextView)view.findViewById(R.id.hygrometerValueTextView);

		// tint the dial handler and the value drawable
		tintImage(dialHandlerImageView, R.color.colorHygrometerText);
		// Tints the value text's left compound drawable, which BaseInfoFragment requires to be
		// non-null.
		tintCompoundDrawables(valueTextView, R.color.colorAccent);
	}
}
