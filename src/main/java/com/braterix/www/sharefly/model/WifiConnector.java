package com.braterix.www.sharefly.model;

import android.content.Context;

/**
 * A pending connection's registration and its result codes.
 */
public class WifiConnector {
    /** Connected to the chosen network. */
    public static final int RESULT_CONNECTED = 1;
    /** Joined the chosen group. */
    public static final int RESULT_JOINED = 2;

    public interface ConnectCallback {
        void onConnectResult(int result);
    }

    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }

    public void unregister(Context context) {
        registered = false;
    }
}
