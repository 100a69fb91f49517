/*
 * Reads and writes app state in one private shared-preferences file: an opened flag and an open
 * counter.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void setAppOpened(Context context, boolean opened) {
        // apply writes to disk in the background, but readers see the new value in memory at once.
        prefs(context).edit().putBoolean("app_opened", opened).apply();
    }

    public static int getOpenCount(Context context) {
        // Returns 0 until a count has been stored.
        return prefs(context).getInt("open_count", 0);
    }

    public static void setOpenCount(Context context, int count) {
        prefs(context).edit().putInt("open_count", count).apply();
    }
}
