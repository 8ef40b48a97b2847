package com.braterix.www.sharefly.model;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Holds the broadcast receiver of a pending connection and reports its result codes.
 */
public class WifiConnector {
    /** Connected to the chosen network. */
    public static final int RESULT_CONNECTED = 1;
    /** Joined the chosen group. */
    public static final int RESULT_JOINED = 2;

    public interface ConnectCallback {
        void onConnectResult(int result);
    }

    private BroadcastReceiver receiver;
    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }

    public void unregister(Context context) {
        if (registered && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        registered = false;
    }
}
