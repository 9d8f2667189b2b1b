/*
 * With all three sensors faked and no location fix, one load reads 25 °C, 60 % and 1013.25 hPa
 * from the sensors. It names the place Indoor and shows the values on each page, with 1013.25
 * shown to one decimal.
 */
package com.valrizo.weatherinfo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.fetch.WeatherManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherFromSensorsTest {

    @After
    public void release() {
        WeatherManager.getInstance().release();
    }

    @Test
    public void sensorReadingsShowIndoorsOnEveryPage() throws Exception {
        Phone.addSensors();
        MainActivity activity = Phone.start().get();
        Phone.feed(activity, 25f, 60f, 1013.25f);

        assertEquals("Indoor", Phone.text(activity, R.id.locationTextView));
        // heat index of 25 °C at 60 %: 77 - 0.22 * 19 = 72.8
        assertEquals("25.0°C 60% 1013.2 72", Phone.pages(activity));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Phone.pages clicks the tabs in order, so the fourth tab, index 3, is the one left
        // selected.
        assertTrue(tabs.getChildAt(3).isSelected());
    }
}
