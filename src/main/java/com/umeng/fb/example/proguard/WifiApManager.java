/*
 * Controls the Wi-Fi hotspot through WifiManager methods that are not in the public SDK, found by
 * reflection: setWifiApEnabled, getWifiApConfiguration and isWifiApEnabled. enableHotspot turns
 * station Wi-Fi off and stops any running hotspot before it starts one with the given SSID, key
 * and security type. Each reflective call catches every exception and only prints it, so callers
 * never see an error, and isHotspotEnabled reports false on a failure.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiApManager {

    private WifiManager wifiManager;

    public WifiApManager(Context context) {
        if(context == null){
            // A null context fails at once, before any WifiManager lookup.
            throw new NullPointerException("this activity is null.please input the real activity");
        }
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    public void disableHotspot() {
        setHotspotEnabled(false);
    }

    public void enableHotspot(String SSID, String password, int type) {
        // Order: station Wi-Fi goes off, then any running hotspot, then the new configuration
        // starts. A hotspot that is already up is therefore replaced, not left running with its
        // old settings.
        if(wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(false);
        }
        if(isHotspotEnabled()){
            disableHotspot();
        }
        startHotspot(SSID, password, type, true);
    }

    /**
     * Type 1 uses WPA_PSK and 2 uses WPA2_PSK, both with password as the key. Any other type gives
     * an open network.
     */
    public void startHotspot(String SSID, String password, int type, boolean enabled) {
        try {
            // getMethod finds only public methods of the runtime class. If the method is missing,
            // the NoSuchMethodException is caught and printed below.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
            WifiConfiguration apconfig = new WifiConfiguration();

            // The SSID is used exactly as given, without added quotes.
            apconfig.SSID = SSID;
            switch (type) {
                case 2:
                    apconfig.preSharedKey = password;
                    apconfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
                    break;
                case 1:
                    apconfig.preSharedKey = password;
                    apconfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    break;
                default:
                    apconfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
            }

            // With enabled false, the new configuration is passed but the hotspot is turned off.
            method.invoke(wifiManager, apconfig, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-applies the hotspot's current configuration with the requested on or off state, so
     * turning it off keeps the saved SSID and key.
     */
    public void setHotspotEnabled(boolean enabled) {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
            Method setApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
            setApEnabledMethod.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isHotspotEnabled() {
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            // A failed lookup or invoke returns false in the catch below, the same answer as a
            // stopped hotspot.
            return (Boolean)method.invoke(wifiManager);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public HotspotConfig getHotspotConfig(){
        HotspotConfig hotspotConfig = new HotspotConfig();

        try {
            // Only the SSID is filled in, and only while the hotspot is on. Password and type keep
            // the HotspotConfig defaults, "" and 0.
            if(isHotspotEnabled()) {
                Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
                hotspotConfig.hotspotName = config.SSID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  hotspotConfig;
    }
}
