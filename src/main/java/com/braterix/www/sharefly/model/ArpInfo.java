package com.braterix.www.sharefly.model;

/**
 * One row of /proc/net/arp.
 */
public class ArpInfo {
    public String ipAddress;
    public String hwAddress;
    public String deviceName;
}
