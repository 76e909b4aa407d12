package be.zensalio.checky;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric: MainActivity on a phone with external storage
 * mounted. Prints the list names it shows. Run by name (see README); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity main = Phone.startWithStorage().get();
        System.out.println("Checky shows: " + Phone.shown((ListView) main.findViewById(R.id.listView)));
    }
}
