/*
 * Builds the sorted list of LocalPWD entries for a WiFi scan, combining each ScanResult with the
 * device's current connection, saved networks and security flags. A network whose SSID starts with
 * LocalPWD.GROUP_PREFIX also gets an avatar index and nickname decoded from the Base64 text after
 * the prefix. Duplicates are dropped using LocalPWD's equals, and the order comes from its
 * compareTo.
 */
package com.braterix.www.sharefly.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.umeng.fb.example.proguard.IpProvider;
import com.braterix.www.sharefly.model.LocalPWD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiResultParser
{
	public static List<LocalPWD> parseScanResults(List<ScanResult> scanResults, Context context)
	{
		WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ConnectivityManager manager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		List<LocalPWD> wifiData = new ArrayList<>();
			for (ScanResult scanResult : scanResults) {
				LocalPWD wifi = new LocalPWD();
				wifi.setSsid(scanResult.SSID);
				wifi.setBssid(scanResult.BSSID);
				String desc = scanResult.capabilities;
				wifi.setCapabilities(desc);
				wifi.setLevel(scanResult.level);
				boolean saved = IpProvider.getInstance().hasSavedNetwork(scanResult.SSID);
				wifi.setSaved(saved);
				wifi.setSelected(false);
				// The connection state and the current SSID are the same for every result. The
				// active SSID comes back quoted, so the scan SSID is quoted too: Home becomes
				// "Home" and matches.
				NetworkInfo.State state=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				String currentSSID=wifiInfo.getSSID();
				String wifiSSID = "\""+scanResult.SSID+"\"";
				wifi.setConnecting(false);
				wifi.setConnected(false);
				if(!TextUtils.isEmpty(currentSSID) && wifiSSID.contains(currentSSID))
				{
					// Only the current network can be marked connected or connecting, and only
					// when WiFi reports CONNECTED or CONNECTING.
					if(state==NetworkInfo.State.CONNECTED)
					{
						wifi.setConnected(true);
					}
					wifi.setConnecting(state==NetworkInfo.State.CONNECTING);
				}
				//判断wifi配置
				if ((desc.toUpperCase().contains("WPA-PSK"))
						|| (desc.toUpperCase().contains("WPA2-PSK"))
						|| (desc.toUpperCase().contains("WPA-PSK")) && desc.toUpperCase().contains("WPA2-PSK"))
				{
					wifi.setSecured(true);
					String pwd = null;
					if(!TextUtils.isEmpty(pwd))
					{
						wifi.setPassword(pwd);
					}
				}
				else
				{
					// Open networks need no password, so they are treated as already saved.
					wifi.setSecured(false);
					wifi.setPassword("");
					wifi.setSaved(true);
				}

				// the part after the prefix is Base64 of "header+nickname" or of the nickname alone
				if(scanResult.SSID.startsWith(LocalPWD.GROUP_PREFIX))
				{
					String start=LocalPWD.GROUP_PREFIX;
					String end="";
					// With end empty, Math.abs(0 - length) is the SSID length, so this takes
					// everything after the prefix.
					String data=scanResult.SSID.substring(start.length(),Math.abs(end.length()-scanResult.SSID.length()));
					try
					{
						String base64Data = Base64Utils.decode(data);
						String userInfo[]=base64Data.split("\\+");
						// E.g. a decoded "3+Ann" gives avatar "3" and nickname "Ann", while "Ann"
						// alone uses the stored headerurl preference. A failed decode leaves both
						// fields as they were.
						if(userInfo.length>1 && isNumeric(userInfo[0]))
						{
							wifi.avatarIndex = userInfo[0];
							wifi.nickname = userInfo[1];
						}
						else
						{
							wifi.avatarIndex = (String) PreferenceUtils.getPreference(context, "headerurl", "7");
							wifi.nickname=base64Data;
						}
					}
					catch(Exception e)
					{}
				}

				if (!wifiData.contains(wifi))
				{
					wifiData.add(wifi);
				}
			}
		Collections.sort(wifiData);
		return wifiData;
	}
	/**
	 * Matches zero or more ASCII digits over the whole string, so an empty string counts as
	 * numeric; "+Ann" therefore yields an empty avatar index.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		if( !matcher.matches() ){
			return false;
		}
		return true;
	}
}
