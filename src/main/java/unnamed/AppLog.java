/*
 * Writes debug logs through Log.d. It starts enabled, and setEnabled turns it on or off for the
 * whole process.
 */
package unnamed;

import android.util.Log;

public class AppLog {

    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        AppLog.enabled = enabled;
    }

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }
}
