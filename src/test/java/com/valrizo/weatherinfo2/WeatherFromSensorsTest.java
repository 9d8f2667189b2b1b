package com.valrizo.weatherinfo2;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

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

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sensorReadingsShowIndoorsOnEveryPage() throws Exception {
        Phone.addSensors();
        MainActivity activity = Phone.start().get();
        Phone.feed(activity, 25f, 60f, 1013.25f);

        assertEquals("Indoor", text(activity, R.id.locationTextView));
        assertEquals("25.0°C", text(activity, R.id.thermometerTextView));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getChildAt(1).performClick();
        assertEquals("60%", text(activity, R.id.hygrometerValueTextView));
        tabs.getChildAt(2).performClick();
        assertEquals("1013.2", text(activity, R.id.barometerValueTextView));
        tabs.getChildAt(3).performClick();
        // heat index of 25 °C at 60 %: 77 - 0.22 * 19 = 72.8
        assertEquals("72", text(activity, R.id.temperatureHumidityIndexValueTextView));
        assertEquals(true, tabs.getChildAt(3).isSelected());
    }
}
