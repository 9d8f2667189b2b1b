/*
 * Forwards weather update broadcasts to the fragment by passing the serialized WeatherInfoModel
 * extra of an ACTION_UPDATE intent to setWeatherInfoModel. The receiver holds the fragment
 * strongly and is registered only while the fragment is resumed.
 */
package com.valrizo.weatherinfo2.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrizo.weatherinfo2.MainActivity;
import com.valrizo.weatherinfo2.fetch.WeatherInfoModel;

class ThermometerReceiver extends BroadcastReceiver {
    final ThermometerFragment fragment;

    ThermometerReceiver(ThermometerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ThermometerFragment.log("onReceive -- action:" + action);
        // Other actions are ignored, and a missing extra yields null, which setWeatherInfoModel
        // skips.
        if (MainActivity.ACTION_UPDATE.equals(action)) {
            WeatherInfoModel weatherInfoModel = (WeatherInfoModel) intent.getSerializableExtra(MainActivity.RESULT_EXTRA);
            fragment.setWeatherInfoModel(weatherInfoModel);
        }
    }
}
