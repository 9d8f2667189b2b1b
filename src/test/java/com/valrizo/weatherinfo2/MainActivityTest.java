package com.valrizo.weatherinfo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.valrizo.weatherinfo.R;
import com.valrizo.weatherinfo2.fetch.WeatherManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void release() {
        WeatherManager.getInstance().release();
    }

    @Test
    public void startShowsFourPageTabsAndAsksForLocation() throws Exception {
        MainActivity activity = Phone.start();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getChildCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) {
            titles[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        assertArrayEquals(new String[]{"Thermometer", "Hygrometer", "Barometer", "THI"}, titles);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
