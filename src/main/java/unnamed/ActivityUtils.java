/*
 * Starts an activity with custom enter and exit animations and can close the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivityWithAnimation(Activity activity, int enterAnim, int exitAnim, boolean finish, Intent intent) {
        activity.startActivity(intent);
        // The transition applies to the startActivity just made, so the order of these calls
        // matters.
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (finish) activity.finish();
    }
}
