package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the Support Library's ContextCompat, which no registry here serves: hands each
 * call on to the framework.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
