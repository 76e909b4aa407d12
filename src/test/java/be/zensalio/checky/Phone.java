/*
 * Helpers the Robolectric tests share. startWithStorage mounts external storage before building
 * MainActivity, because the app checks that state on start. file resolves a name inside the Checky
 * folder on that storage and creates the folder so writes succeed. shown copies a ListView's
 * adapter strings, and dialogMessage idles the main looper so a pending dialog is shown, then
 * returns the newest alert's message.
 */
package be.zensalio.checky;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests do as the phone and its user: storage, the app's files, what a screen shows.
 */
class Phone {

    static ActivityController<MainActivity> startWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static File file(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Checky");
        folder.mkdirs();
        return new File(folder, name);
    }

    static List<String> shown(ListView view) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            result.add((String) view.getAdapter().getItem(i));
        }
        return result;
    }

    static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
