package be.zensalio.checky;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Answers the watch while MainActivity is gone. MainActivity starts it when it goes away and stops
 * it with Global.ACTION_STOP_SERVICE when it runs its own Pebble again.
 */
public class PebbleService extends Service {

    private Pebble pebble;
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Model.get().initialize();
        } catch (IOException e) {
            Log.w("PebbleService", "Failed loading lists: " + e.getMessage());
        }
        pebble = new Pebble();
        pebble.initialize(getApplicationContext());
        registerReceiver(stopReceiver, new IntentFilter(Global.ACTION_STOP_SERVICE));
    }

    @Override
    public void onDestroy() {
        pebble.shutdown();
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
