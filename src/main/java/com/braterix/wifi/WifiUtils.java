package com.braterix.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils {
    /** The WifiManager of the application context. */
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The SSID as a scan result shows it: surrounding quotes removed; null and
     * "&lt;unknown ssid&gt;" (no network) give "".
     */
    public static String normalizeSsid(String ssid) {
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        return removeQuotes(ssid);
    }

    /** Removes one pair of surrounding double quotes, if present. null stays null. */
    public static String removeQuotes(String text) {
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
