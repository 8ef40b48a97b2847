/*
 * Reads Wi-Fi and hotspot state for the app. Hotspot state and configuration come from WifiManager
 * methods looked up by reflection, and any failure there yields false or an unfilled HotspotInfo.
 * Peers joined to the hotspot are read from the kernel ARP table. The connected network comes from
 * the current WifiInfo.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.braterix.www.sharefly.model.ArpInfo;
import com.braterix.www.sharefly.model.HotspotInfo;
import com.braterix.www.sharefly.model.WifiConnectInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class WifiHelper {

  private Context context;
  private WifiManager wifiManager;

  public WifiHelper(Context context) {
    this.context = context;
    this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
  }

  /**
   * 判断热点是否开启
   *
   * @return 热点的开启
   */
  public boolean isApEnabled() {
    boolean isApEnabled = false;
    Method method = null;
    try {
      // Any reflection failure is printed and treated as not enabled.
      method = wifiManager.getClass().getMethod("isWifiApEnabled");
      method.setAccessible(true);
      isApEnabled = (boolean) method.invoke(wifiManager);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return isApEnabled;
  }

  public HotspotInfo getApConfig() {
    HotspotInfo info = new HotspotInfo();
    Method method;
    try {
      if (isApEnabled()) {
        // ssid is left unset when the hotspot is off or the call fails, so callers reading it must
        // allow for that.
        method = wifiManager.getClass().getMethod("getWifiApConfiguration");
        WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
        info.ssid = config.SSID;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return info;
  }

  public ArrayList<ArpInfo> getArpEntries() {
    ArrayList<ArpInfo> infos = new ArrayList<ArpInfo>();
    String line;
    // Each line is split on runs of spaces, and only six-field lines are kept, taking field 0 as
    // the IP, 3 as the hardware address and 5 as the device. The header line splits into more
    // parts and is dropped.
    try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
      while ((line = br.readLine()) != null) {
        String fields[] = line.split(" +");
        if (fields != null && fields.length == 6) {
          ArpInfo info = new ArpInfo();
          //IP address
          info.ipAddress = fields[0];

          //HW address
          info.hwAddress = fields[3];

          //Device name
          info.deviceName = fields[5];

          // Entries with an all-zero hardware address are incomplete and are skipped.
          if (!"00:00:00:00:00:00".equals(info.hwAddress)) {
            infos.add(info);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return infos;
  }

  public boolean isWifiEnabled() {
    // Fetches the manager again if it is null, as getConnectedWifiInfo also does.
    if (wifiManager == null) {
      wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    return wifiManager.isWifiEnabled();
  }


  public WifiConnectInfo getConnectedWifiInfo() {
    WifiConnectInfo wifiInfo = new WifiConnectInfo();
    if (wifiManager == null) {
      wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    WifiInfo connWifiInfo = wifiManager.getConnectionInfo();
    // Fields are filled only once association is COMPLETED. Otherwise the returned object keeps
    // its defaults.
    if (connWifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
      wifiInfo.ssid = connWifiInfo.getSSID();
      wifiInfo.bssid = connWifiInfo.getBSSID();
      wifiInfo.networkId = connWifiInfo.getNetworkId();
    }

    return wifiInfo;
  }
}
