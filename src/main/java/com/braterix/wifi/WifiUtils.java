package com.braterix.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.braterix.www.sharefly.dependency.wificonnect.WifiConfigUtils;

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
        return WifiConfigUtils.removeDoubleQuotes(ssid);
    }
}
