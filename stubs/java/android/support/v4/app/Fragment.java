package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Support Library's Fragment, which no registry here serves: the framework
 * android.app.Fragment does the work.
 */
public class Fragment extends android.app.Fragment {
    public static Fragment instantiate(Context context, String fname, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, fname, args);
    }
}
