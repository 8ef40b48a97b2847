package com.braterix.www.sharefly.model;

/**
 * The Wi-Fi network this phone is connected to; the defaults stand for "none".
 */
public class WifiConnectInfo {
    public String ssid = "";
    public String bssid = "";
    public int networkId = -1;
}
