package com.braterix.www.sharefly;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.braterix.www.sharefly.application.APP;

import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as every test starts it (robolectric.properties): the shadow Wi-Fi address is 127.0.0.1,
 * so every address the code derives (its own, subnet + "1") stays on loopback.
 */
public class LoopbackApp extends APP {
    /** 127.0.0.1 as WifiInfo and DhcpInfo hold it (first octet in the low byte). */
    public static final int LOOPBACK = 0x0100007f;

    @Override
    public void onCreate() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        try {
            shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = LOOPBACK;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        super.onCreate();
    }
}
