/*
 * Drives Pebble from the phone side by broadcasting what the Pebble app would deliver, then
 * reading back the ack and data intents the app sends. Each test starts from two lists: Food, with
 * checked Milk and unchecked Bread, and Tools, with no items file written here. Replies are
 * compared as their KEY_DATA strings. A list of one string means exactly one reply, and an empty
 * list means nothing answered.
 */
package be.zensalio.checky;

import static be.zensalio.checky.Phone.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.getpebble.android.kit.Constants;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch is stood in for by the broadcasts that the phone's Pebble app sends and receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PebbleTest {

    /**
     * Its shadow records every broadcast the app sends, which is how acks and replies are read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void twoLists() throws Exception {
        // Storage must be mounted before the list files can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IOUtils.writeFile(file("_list_of_lists_"), List.of("Food", "Tools"));
        IOUtils.writeFile(file("Food.lst"), List.of("+Milk", "-Bread"));
    }

    /** Sends what the watch would and returns the data of each reply to it. */
    private List<String> watchSends(int command, int list, int includeUnchecked, String item) throws Exception {
        PebbleDictionary message = new PebbleDictionary();
        message.addInt32(Pebble.KEY_COMMAND, command);
        message.addInt32(Pebble.KEY_LIST, list);
        message.addInt32(Pebble.KEY_INCLUDE_UNCHECKED, includeUnchecked);
        // KEY_DATA is only sent when an item is given, as for CMD_TOGGLE_ITEM.
        if (item != null) {
            message.addString(Pebble.KEY_DATA, item);
        }
        // Only broadcasts from this exchange are inspected.
        shadowOf(app).clearBroadcastIntents();
        Intent intent = new Intent(Constants.INTENT_APP_RECEIVE);
        intent.putExtra(Constants.APP_UUID, Pebble.APP_UUID);
        intent.putExtra(Constants.TRANSACTION_ID, 7);
        // PebbleKit's receiver takes the app's UUID, the transaction id and the data as JSON from
        // these extras.
        intent.putExtra(Constants.MSG_DATA, message.toJsonString());
        app.sendBroadcast(intent);
        // Idling delivers the broadcast and runs the handler, whose ack and reply are sent before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> replies = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Constants.INTENT_APP_SEND.equals(sent.getAction())) {
                PebbleDictionary reply = PebbleDictionary.fromJson(sent.getStringExtra(Constants.MSG_DATA));
                // Every reply must echo the command it answers.
                assertEquals(command, reply.getInteger(Pebble.KEY_COMMAND).intValue());
                replies.add(reply.getString(Pebble.KEY_DATA));
            } else if (Constants.INTENT_APP_ACK.equals(sent.getAction())) {
                // The ack must carry the transaction id of the message, here 7.
                assertEquals(7, sent.getIntExtra(Constants.TRANSACTION_ID, -1));
            }
        }
        return replies;
    }

    @Test
    public void answersNamesAndLists() throws Exception {
        // A set-up MainActivity is what answers the watch in this test.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("Food\nTools"), watchSends(Pebble.CMD_GET_NAMES, 0, 0, null));
        // With includeUnchecked 0 only the checked item comes back; with 1, both items are joined
        // by a newline.
        assertEquals(List.of("+Milk"), watchSends(Pebble.CMD_GET_LIST, 0, 0, null));
        assertEquals(List.of("+Milk\n-Bread"), watchSends(Pebble.CMD_GET_LIST, 0, 1, null));
        // List index 2 is past the two lists, yet exactly one reply comes back, with an empty
        // string.
        assertEquals(List.of(""), watchSends(Pebble.CMD_GET_LIST, 2, 1, null));
    }

    @Test
    public void checkingOffOnTheWatchSavesAndUpdatesTheOpenList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        ShowListActivity screen = Robolectric.buildActivity(ShowListActivity.class, opened).setup().get();

        // Toggling "-Bread" replies with both items checked, and the file is saved the same way.
        assertEquals(List.of("+Milk\n+Bread"), watchSends(Pebble.CMD_TOGGLE_ITEM, 0, 1, "-Bread"));
        assertEquals(List.of("+Milk", "+Bread"), IOUtils.readFile(file("Food.lst")));
        // The open list screen reloaded through the update event and now shows Bread checked.
        assertTrue(((ListView) screen.findViewById(R.id.itemList)).isItemChecked(1));
    }

    @Test
    public void serviceAnswersWhileMainActivityIsGone() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        first.pause().stop().destroy();
        // Destroying the main screen starts PebbleService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PebbleService.class.getName(), started.getComponent().getClassName());
        // Until the service is created nothing answers, so the destroyed activity no longer
        // receives the watch's messages.
        assertEquals(List.of(), watchSends(Pebble.CMD_GET_NAMES, 0, 0, null));

        ServiceController<PebbleService> service = Robolectric.buildService(PebbleService.class, started).create();
        // Creating the service is enough for it to load the lists and answer.
        assertEquals(List.of("Food\nTools"), watchSends(Pebble.CMD_GET_NAMES, 0, 0, null));

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A new main screen makes the service stop itself, once the looper has delivered the stop
        // broadcast.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Android destroys a service that stopped itself; Robolectric leaves that to the test.
        service.destroy();
        // Exactly one reply comes back, from the new main screen, so the destroyed service no
        // longer answers.
        assertEquals(List.of("Food\nTools"), watchSends(Pebble.CMD_GET_NAMES, 0, 0, null));
    }
}
