/*
 * Starts activities outside the app: a view intent for a link, and an email compose intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtils {

    public static void openLink(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        // SENDTO with a mailto URI narrows the handlers to email apps, and the subject and body
        // travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(intent);
    }
}
