/*
 * Static helper only: the private constructor blocks instances, and show displays a short-duration
 * toast.
 */
package be.zensalio.checky;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices to the user.
 */
public class Toaster {

    private Toaster() {}

    public static void show(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
