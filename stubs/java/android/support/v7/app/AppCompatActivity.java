package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the Android Support Library's AppCompatActivity, which no registry here serves:
 * a framework Activity whose support fragment manager is the framework one.
 */
public class AppCompatActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
