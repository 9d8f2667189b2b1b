package com.valrizo.weatherinfo2;

import com.valrizo.weatherinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservices.WebServices;

/**
 * Starts the app under Robolectric, its host here (`mvn test -Dtest=StartApp`): the web-services
 * stand-in answers for the internet, the GPS provider has a fix in London, and the main screen
 * prints its location line and what each of its four pages shows once the first load is in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebServices services = Phone.useWebServices("81.64.12.34");
        // London's coordinates.
        Phone.fixAt(51.5074, -0.1278);
        MainActivity activity = Phone.start().get();
        // Waits for a weather result rather than the location line. After 10 s it prints whatever
        // is shown.
        Phone.await(() -> activity.getWeatherInfo() != null);
        System.out.println("Location: " + Phone.text(activity, R.id.locationTextView));
        System.out.println("Thermometer, hygrometer, barometer, temperature-humidity index: " + Phone.pages(activity));
        // The proxy properties are left set after this.
        services.stop();
    }
}
