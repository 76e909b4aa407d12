package be.zensalio.checky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * The phone's side of the watch app. Every message from the watch carries KEY_COMMAND and is acked;
 * lists are named by KEY_LIST, their index in Model.getListNames().
 * <ul>
 * <li>CMD_GET_NAMES: the reply holds the list names in order.</li>
 * <li>CMD_GET_LIST with KEY_LIST and KEY_INCLUDE_UNCHECKED: the reply holds the items of
 * Model.loadList(list, includeUnchecked).</li>
 * <li>CMD_TOGGLE_ITEM with KEY_LIST, KEY_INCLUDE_UNCHECKED and KEY_DATA, an item as last sent: the
 * item is checked or unchecked and saved, and the reply is as for CMD_GET_LIST.</li>
 * </ul>
 * A reply carries the request's KEY_COMMAND, KEY_LIST for a list, and KEY_DATA: the names or
 * items, each on a line of its own, items with their CHECKED or UNCHECKED prefix.
 */
public class Pebble {

    public static final UUID APP_UUID = UUID.fromString("3c8d2a6e-5b1f-4c7a-9e2d-0f4b6a8c1d57");

    public static final int KEY_COMMAND = 0;
    public static final int KEY_LIST = 1;
    /** 1 to include unchecked items, 0 for checked items only. */
    public static final int KEY_INCLUDE_UNCHECKED = 2;
    public static final int KEY_DATA = 3;

    public static final int CMD_GET_NAMES = 1;
    public static final int CMD_GET_LIST = 2;
    public static final int CMD_TOGGLE_ITEM = 3;

    private Context context;
    private BroadcastReceiver receiver;

    public void initialize(Context context) {
        this.context = context;
        receiver = PebbleKit.registerReceivedDataHandler(context, new PebbleKit.PebbleDataReceiver(APP_UUID) {
            @Override
            public void receiveData(Context context, int transactionId, PebbleDictionary data) {
                PebbleKit.sendAckToPebble(context, transactionId);
                answer(context, data);
            }
        });
    }

    public void shutdown() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void answer(Context context, PebbleDictionary data) {
        int command = data.getInteger(KEY_COMMAND).intValue();
        PebbleDictionary reply = new PebbleDictionary();
        reply.addInt32(KEY_COMMAND, command);
        if (command == CMD_GET_NAMES) {
            reply.addString(KEY_DATA, TextUtils.join("\n", Model.get().getListNames()));
        } else if (command == CMD_GET_LIST || command == CMD_TOGGLE_ITEM) {
            int listIdx = data.getInteger(KEY_LIST).intValue();
            boolean includeUnchecked = data.getInteger(KEY_INCLUDE_UNCHECKED).intValue() != 0;
            if (command == CMD_TOGGLE_ITEM) {
                toggle(listIdx, data.getString(KEY_DATA));
            }
            reply.addInt32(KEY_LIST, listIdx);
            reply.addString(KEY_DATA, TextUtils.join("\n", Model.get().loadList(listIdx, includeUnchecked)));
        } else {
            Log.w("Pebble", "Unknown command: " + command);
            return;
        }
        PebbleKit.sendDataToPebble(context, APP_UUID, reply);
    }

    /**
     * An item that is no longer in the list, as after an edit on the phone, is left alone.
     */
    private void toggle(int listIdx, String item) {
        String listName = Model.get().getListNameByIdx(listIdx);
        try {
            List<String> items = Model.get().loadList(listName);
            int idx = items.indexOf(item);
            if (idx >= 0) {
                Model.get().toggleItem(listName, items, idx);
                Model.get().fireUpdateEvent(listName);
            }
        } catch (IOException e) {
            Log.w("Pebble", "Failed saving list: " + e.getMessage());
        }
    }
}
