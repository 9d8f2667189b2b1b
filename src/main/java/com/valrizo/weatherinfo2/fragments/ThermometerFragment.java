/*
 * Shows the current temperature as a thermometer bar with a label, animating it when new weather
 * data arrives while the page is visible to the user. Data comes from the hosting MainActivity
 * when the page becomes visible, or from a local broadcast caught by ThermometerReceiver between
 * onResume and onPause. Both paths go through setWeatherInfoModel, which hands a
 * TemperatureAnimator to the UI thread. The animating flag, written by the animator classes, keeps
 * a second animation from starting over a running one, and hiding the page resets the label and
 * bar.
 */
package com.valrizo.weatherinfo2.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

/**
 * 温度计显示温度
 */

public class ThermometerFragment extends BaseInfoFragment {

    private final BroadcastReceiver weatherReceiver = new ThermometerReceiver(this);
    private View rectView;
    private TextView thermometerText;
    private LinearLayout rectContainer;
    /**
     * This field is package-visible so the animator classes can set and clear it, and
     * setWeatherInfoModel is the only reader.
     */
    boolean animating;

    final void setWeatherInfoModel(WeatherInfoModel weatherInfoModel) {
        // Updates that arrive while the page is not user-visible are dropped, and onVisibleToUser
        // pulls the latest data from the activity instead.
        if (getUserVisibleHint()) {
            log("setWeatherInfoModel -- weatherInfoModel:" + weatherInfoModel);
            if (weatherInfoModel != null && !animating) {
                Activity activity = getActivity();
                // TemperatureAnimator reads layout heights and changes views, so it must run on
                // the UI thread; when called from that thread it runs at once.
                activity.runOnUiThread(new TemperatureAnimator(this, getContext(), rectView, thermometerText, rectContainer,
                        weatherInfoModel.temperature, weatherInfoModel.fahrenheit));
            }
        }
    }

    @Override
    protected void onVisibleToUser() {
        log("onVisibleToUser");
        // Only MainActivity exposes getWeatherInfo, so any other host supplies no data.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            WeatherInfoModel weatherInfoModel = activity.getWeatherInfo();
            setWeatherInfoModel(weatherInfoModel);
        }
    }

    @Override
    protected void onInvisibleToUser() {
        log("onInVisibleToUser");
        // Skips the reset when the fragment is not attached, since its views may not exist then.
        if (!isAdded()) {
            return;
        }
        thermometerText.clearAnimation();
        thermometerText.setVisibility(View.INVISIBLE);
        // Collapses the bar to zero height so the next animation grows it from empty.
        rectView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    // logging is disabled in this build
    static void log(String msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thermometer, container, false);
    }

    @Override
    public void onPause() {
        // This pairs with the registration in onResume, so broadcasts reach the fragment only
        // while it is resumed.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(weatherReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(weatherReceiver, new IntentFilter(MainActivity.ACTION_UPDATE));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thermometerText = (TextView) view.findViewById(R.id.thermometerTextView);
        rectContainer = (LinearLayout) view.findViewById(R.id.rectViewContainer);
        rectView = view.findViewById(R.id.rectView);

        tintBackground(rectView, R.color.colorThermometerBar);
        tintBackground(thermometerText, R.color.colorAccent);
        tintBackground(view.findViewById(R.id.gaugeImageView), R.color.colorLocationText);

        ImageView thermometerTopImageView = (ImageView) view.findViewById(R.id.thermometerTopImageView);
        tintImage(thermometerTopImageView, R.color.colorThermometerText);
        ImageView thermometerTopEmptyImageView = (ImageView) view.findViewById(R.id.thermometerTopEmptyImageView);
        tintImage(thermometerTopEmptyImageView, R.color.colorThermometerGauge);
        ImageView thermometerBottomImageView = (ImageView) view.findViewById(R.id.thermometerBottomImageView);
        tintImage(thermometerBottomImageView, R.color.colorThermometerText);
        ImageView thermometerBottomEmptyImageView = (ImageView) view.findViewById(R.id.thermometerBottomEmptyImageView);
        tintImage(thermometerBottomEmptyImageView, R.color.colorThermometerGauge);
    }

}
