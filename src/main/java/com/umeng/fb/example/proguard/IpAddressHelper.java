/*
 * Finds this device's IPv4-style address and derives strings from it. getLocalIp tries the Wi-Fi
 * connection first, then every network interface, and returns null if neither yields a match.
 * getSubnet and getServerUrl build on its result, and the remaining methods are pure string
 * helpers.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.braterix.www.common.AvatarResources;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressHelper {

  private Context context;

  public IpAddressHelper(Context context) {
    this.context = context;
  }

  /**
   * 获取本地IP地址
   *
   * @return String
   */
  public String getLocalIp() {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    if (wifiManager.isWifiEnabled()) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      // A Wi-Fi address whose four octets are all equal is rejected, and the interface scan is
      // used instead.
      String ip = intToIp(wifiInfo.getIpAddress());

      if (AvatarResources.IP_PATTERN.matcher(ip).matches() && !isRepeatedAddress(ip) && !"0:0:0:0".equals(ip)) {
        return ip;
      }
    }
    try {
      Enumeration enNetI = NetworkInterface.getNetworkInterfaces();
      while (enNetI.hasMoreElements()) {
        NetworkInterface netI = (NetworkInterface) enNetI.nextElement();
        Enumeration enumIp = netI.getInetAddresses();
        while (enumIp.hasMoreElements()) {
          InetAddress inetAddress = (InetAddress) enumIp.nextElement();
          String ip = inetAddress.getHostAddress();

          if (!inetAddress.isLoopbackAddress() && AvatarResources.IP_PATTERN.matcher(ip).matches() && !"0:0:0:0".equals(ip)) {
            return ip;
          }
        }
      }
    } catch (SocketException ex) {
    }
    return null;
  }

  /**
   * 整形数字转换成ip地址
   *
   * @param ip
   * @return String
   */
  public String intToIp(int ip) {
    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
  }

  /**
   * 取ip前缀
   *
   * @param ip ip
   * @return return
   */
  public String getIpPrefix(String ip) {
    return ip.substring(0, ip.indexOf(".", ip.indexOf(".") + 1));
  }

  //获取热点子网，用于获取当前wifi热点子网内其他手机的ip地址
  public String getSubnet() {

    String ip = this.getLocalIp();
    return (ip == null) ? null : ip.substring(0, ip.lastIndexOf(".") + 1);
  }

  public String getThirdOctet(String ip) {
    int startIndex = ip.indexOf(".", ip.indexOf(".") + 1) + 1;
    return ip.substring(startIndex, ip.indexOf(".", startIndex));
  }

  public String getServerUrl() {
    return "http://" + getLocalIp() + ":8000";
  }


  //判断ip的四段是否全部相同，全部相同的断定是错误的ip
  public boolean isRepeatedAddress(String ip) {
    if (!TextUtils.isEmpty(ip)) {
      String[] octets = ip.split("\\.");
      if (octets.length == 4 && octets[0].equals(octets[1]) && octets[1].equals(octets[2]) && octets[2].equals(octets[3])) {
        return true;
      }
    }
    return false;
  }
}
