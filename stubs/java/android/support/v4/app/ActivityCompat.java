package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Support Library's ActivityCompat, which no registry here serves: hands the
 * permission request on to the framework.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
