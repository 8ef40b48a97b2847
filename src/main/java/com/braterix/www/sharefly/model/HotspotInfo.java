package com.braterix.www.sharefly.model;

/**
 * The hotspot this phone serves; ssid stays "" while it is off.
 */
public class HotspotInfo {
    public String ssid = "";
}
