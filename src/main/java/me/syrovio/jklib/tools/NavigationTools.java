package me.syrovio.jklib.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

/**
 * Useful tools for navigating in to other apps
 */
public class NavigationTools {
    /**
     * Checks if the intent is valid in this context
     *
     * @param context The context to check against
     * @param intent  The intent to check
     * @return If the intent works
     */
    public static Boolean checkValidIntent(Context context, Intent intent) {
        // resolveActivity returns null when no installed activity can handle the intent. The user
        // then gets a toast, and callers start the activity only on true.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            return true;
        } else {
            Toast.makeText(
                    context,
                    "Unable to find compatible app",
                    Toast.LENGTH_LONG
            ).show();
            return false;
        }
    }

    /**
     * Takes in a context and a phone number and will open the
     * dialer and ask the user to call that number.
     *
     * @param context The context to start the activity from
     * @param number  The phone number in string format
     */
    public static void callNumber(Context context, String number) {
        String url = "tel:" + number;
        // ACTION_DIAL opens the dialer with the number filled in. It never places the call itself.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        if (checkValidIntent(context, callIntent)) {
            context.startActivity(callIntent);
        }
    }

    /**
     * Takes in a context and an email address and will
     * open up a chooser to sent an email.
     *
     * @param context The context to start the activity from
     * @param email   The email to send to.
     */
    public static void sendEmail(Context context, String email) {
        // fromParts encodes the address as the scheme-specific part, so callers pass it unescaped.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", email, null));
        if (checkValidIntent(context, emailIntent)) {
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
        }
    }

    /**
     * Takes in a context and the url you'd like to navigate
     * to and will open up a browser to that web address.
     *
     * @param context The context to start the activity from
     * @param url     The url to navigate to
     */
    public static void toWeb(Context context, String url) {
        Intent toWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (checkValidIntent(context, toWeb)) {
            context.startActivity(toWeb);
        }
    }

    private static Toast toast;
    private static Handler resetHandler;
    private static int bkaCounter = 1;

    /**
     * Press-twice-to-exit check. The first call shows the message and returns false. A second call
     * within 2000 ms returns true and resets. The counter is static, so every caller shares it.
     */
    public static Boolean backoutOfApp(Context context, String message) {
        if (bkaCounter >= 2) {
            bkaCounter = 1;
            return true;
        } else {
            // Drops the earlier pending reset, so the 2-second window restarts from this press.
            if (resetHandler != null) resetHandler.removeCallbacksAndMessages(null);
            // new Handler() binds to the calling thread's looper, so this must run on a looper
            // thread such as the main thread.
            resetHandler = new Handler();
            resetHandler.postDelayed(new Runnable() {
                public void run() {
                    bkaCounter = 1;
                }
            }, 2000);

            // Cancels the previous toast so repeated presses don't queue messages.
            if (toast != null) toast.cancel();
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.show();

            bkaCounter++;
            return false;
        }
    }
}
