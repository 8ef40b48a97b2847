/*
 * Manages Wi-Fi for a connect-to-network flow and reports this device's own address and profile. A
 * single instance, built eagerly, owns a broadcast receiver and a ScanHandler. connectWithCallback
 * stores a listener, starts monitoring, then builds and saves a WifiConfiguration through
 * addAndConnect, applyCredentials and enableAndConnect. The listener gets its result from a
 * supplicant broadcast (an authentication error or a completed join to the requested SSID) or from
 * ScanHandler giving up after its scans. Every outcome calls stopMonitoring, which unregisters the
 * receiver and drops pending scans.
 */
package com.umeng.fb.example.proguard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.braterix.www.sharefly.application.APP;
import com.braterix.www.sharefly.dependency.wificonnect.WifiConfigUtils;
import com.braterix.www.sharefly.model.LocalPWD;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.PreferenceUtils;

import java.util.List;

public class IpProvider {

	/**
	 * Callbacks for one connect attempt: onConnecting comes first. Each outcome then makes a
	 * failure or success call, followed by onResult with the same verdict.
	 */
	public static interface ConnectListener {

		public void onSuccess();
		public void onConnecting(String ssid);
		public void onResult(boolean result);
		public void onFailure();
	}

	/**
	 * This initializer runs during class initialization, before any static method body. So the
	 * first static call builds the instance, and wifiManager is filled before the static helpers
	 * use it.
	 */
	private static IpProvider instance = new IpProvider();
	private static WifiManager wifiManager; // 完成wifi管理
	private final IntentFilter intentFilter; // 注册广播接收者
	private final BroadcastReceiver receiver; // 监听wifi变化
	private final ScanHandler scanHandler;
	private Context context;

	private ConnectListener listener;
	private boolean scanning;
	private boolean registered;
	private String ssid;
	private String password;
	private boolean caseInsensitive; // 不区分大小写

	private IpProvider() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) APP.getInstance().getSystemService(Context.WIFI_SERVICE);
		}
		context = APP.getInstance();
		intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleWifiBroadcast(context, intent);
			}
		};
		// The receiver is registered at construction, so registered starts true and a first
		// startMonitoring does not register it again.
		APP.getInstance().registerReceiver(receiver, intentFilter);
		registered = true;
		caseInsensitive = true;
		// Handler() binds to the Looper of the thread running this constructor, which is whichever
		// thread first loads the class; that thread must have a Looper.
		scanHandler = new ScanHandler();
	}

	public static int getOpenNetworksKept(Context context) {
		// Falls back to 10 when the secure setting is absent; addAndConnect uses this value as the
		// cap on saved open networks.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
	}

	/**
	 * 查找已保存的匹配配置
	 */
	public static WifiConfiguration findMatchingConfig(WifiConfiguration config, String securityType) {
		String configSsid = config.SSID;
		if (configSsid.length() == 0) {
			return null;
		}
		String configBssid = config.BSSID;
		if (securityType == null) {
			securityType = getSecurityType(config);
		}

		// A saved network matches only if three things hold: its SSID string is exactly equal
		// (quotes included), its BSSID agrees when both sides have one, and its derived security
		// type is the same. The first match in the system list wins.
		for (WifiConfiguration c : wifiManager.getConfiguredNetworks()) {
			if (c.SSID == null) {
				continue;
			}
			if (!configSsid.equals(c.SSID)) {
				continue;
			}
			if (c.BSSID != null && configBssid != null && !configBssid.equals(c.BSSID)) {
				continue;
			}
			if (!securityType.equals(getSecurityType(c))) {
				continue;
			}
			return c;
		}
		return null;
	}

	public static IpProvider getInstance() {
		return instance;
	}

	public static String getSecurityType(WifiConfiguration config) {
		// The order of checks decides the label. With no key management, the result is WEP only
		// when a WEP group cipher is set without CCMP, otherwise Open. RSN is tested before EAP,
		// so a config with both RSN and WPA_EAP reports "WPA2".
		if (config.allowedKeyManagement.get(KeyMgmt.NONE)) {
			if (!config.allowedGroupCiphers.get(GroupCipher.CCMP)
					&& (config.allowedGroupCiphers.get(GroupCipher.WEP40) || config.allowedGroupCiphers.get(GroupCipher.WEP104))) {
				return "WEP";
			} else {
				return "Open";
			}
		} else if (config.allowedProtocols.get(Protocol.RSN)) {
			return "WPA2";
		} else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)) {
			return "WPA-EAP";
		} else if (config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return "IEEE8021X";
		} else if (config.allowedProtocols.get(Protocol.WPA)) {
			return "WPA";
		} else {
			return "Open";
		}
	}

	/**
	 * 监听wifi广播
	 */
	private void handleWifiBroadcast(Context context, Intent intent) {
		// Broadcasts are ignored until connectWithCallback has set a listener.
		if (listener == null) {
			return;
		}
		String action = intent.getAction();
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action) && scanning) {

		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
			SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			// An authentication error ends the attempt at once, with a failure callback and a
			// FAILED "WiFiState" event.
			if (error == WifiManager.ERROR_AUTHENTICATING) {
				listener.onFailure();
				listener.onResult(false);
				stopMonitoring();
				// 发送广播WiFi通知
				EventBus.getInstance().post("WiFiState", NetworkInfo.DetailedState.FAILED);
			} else if (state == SupplicantState.COMPLETED) {
				WifiInfo info = wifiManager.getConnectionInfo();
				String wifiSsid = WifiConfigUtils.removeDoubleQuotes(ssid);
				boolean ssidMatches;
				// The constructor sets caseInsensitive to true, so this branch is the one taken,
				// comparing both names after removeDoubleQuotes. A COMPLETED state for another
				// SSID is ignored, leaving ScanHandler's timeout to end the attempt.
				if (this.caseInsensitive) {
					ssidMatches = wifiSsid.equalsIgnoreCase(WifiConfigUtils.removeDoubleQuotes(info.getSSID()));
				} else {
					ssidMatches = wifiSsid.equals(info.getSSID());
				}
				if (ssidMatches) {
					stopMonitoring();
					if (listener != null) {
						listener.onSuccess();
						listener.onResult(true);
					}
				}
			}
		}
	}

	public static final String[] eapTypes = { "PEAP", "TLS", "TTLS" };

	/**
	 * SSID密码
	 */
	private static void applyCredentials(WifiConfiguration config, String securityType, String password) {
		// Every bitset is cleared first so nothing from an earlier security setup survives; an
		// unknown type such as "XYZ" leaves them all empty.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		if (TextUtils.isEmpty(securityType)) {
			securityType = "Open";
		}

		// wep
		if (securityType.equals("WEP")) {
			if (!TextUtils.isEmpty(password)) {
				// A hex key of 10, 26 or 58 characters, such as "0123456789", is stored raw; any
				// other password, e.g. "secret", is stored quoted.
				if (isWepKey(password)) {
					config.wepKeys[0] = password;
				} else {
					config.wepKeys[0] = WifiConfigUtils.convertToQuotedString(password);
				}
			}
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.allowedGroupCiphers.set(GroupCipher.WEP40);
			config.allowedGroupCiphers.set(GroupCipher.WEP104);
		}
		// wpa | wpa2
		else if (securityType.equals("WPA") || securityType.equals("WPA2")) {
			config.allowedGroupCiphers.set(GroupCipher.TKIP);
			config.allowedGroupCiphers.set(GroupCipher.CCMP);
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			config.allowedProtocols.set(securityType.equals("WPA2") ? Protocol.RSN : Protocol.WPA);
			if (!TextUtils.isEmpty(password)) {
				// Exactly 64 hex characters are used as a raw key; anything else is quoted as a
				// passphrase.
				if (password.length() == 64 && isHexString(password)) {
					config.preSharedKey = password;
				} else {
					config.preSharedKey = WifiConfigUtils.convertToQuotedString(password);
				}
			}
		}
		// 开放
		else if (securityType.equals("Open")) {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
		}
		// wpa-eap | ieee8021x
		else if (securityType.equals("WPA-EAP") || securityType.equals("IEEE8021X")) {
			config.allowedGroupCiphers.set(GroupCipher.TKIP);
			config.allowedGroupCiphers.set(GroupCipher.CCMP);
			config.allowedKeyManagement.set(securityType.equals("WPA-EAP") ? KeyMgmt.WPA_EAP : KeyMgmt.IEEE8021X);
			if (!TextUtils.isEmpty(password)) {
				config.preSharedKey = WifiConfigUtils.convertToQuotedString(password);
			}
		}
	}

	private static boolean enableAndConnect(WifiConfiguration config, boolean disableOthers) {
		int lastPriority;
		boolean connected = false;
		String securityType = getSecurityType(config);
		lastPriority = config.priority;
		// The network gets one above the highest saved priority, e.g. 41 gives 42. Above 99999,
		// shiftPriorityAndSave rewrites the saved priorities, and the config is looked up again to
		// get the saved copy.
		int priority = WifiConfigUtils.getMaxPriority(wifiManager) + 1;
		if (priority > 99999) {
			priority = WifiConfigUtils.shiftPriorityAndSave(wifiManager);
			config = findMatchingConfig(config, securityType);
			if (config == null) {
				return false;
			}
		}
		config.priority = priority;

		// Update, enable without disabling others, then save. If enable or save fails, the local
		// priority is put back.
		int networkId = wifiManager.updateNetwork(config);
		if (networkId == -1) {
			connected = false;
		} else if (!wifiManager.enableNetwork(networkId, false)) {
			config.priority = lastPriority;
			connected = false;
		} else if (!wifiManager.saveConfiguration()) {
			config.priority = lastPriority;
			connected = false;
		} else {
			// The saved copy is fetched again for its networkId before the final enable. With
			// disableOthers the device reassociates, otherwise it reconnects, and that call's
			// result is returned.
			config = findMatchingConfig(config, securityType);
			if (config == null) {
				connected = false;
			} else if (!wifiManager.enableNetwork(config.networkId, disableOthers)) {
				connected = false;
			} else if (disableOthers) {
				connected = wifiManager.reassociate();
			} else {
				connected = wifiManager.reconnect();
			}
		}
		return connected;
	}

	public static boolean addAndConnect(LocalPWD localPWD,String password) {
		boolean connected = false;
		String securityType = detectSecurityType(localPWD.getCapabilities());
		if (securityType.equals("Open") ) {
			// Extra saved open networks are pruned before a new open one is added, keeping at most
			// the count from getOpenNetworksKept.
			WifiConfigUtils.checkForExcessOpenNetworkAndSave(wifiManager, getOpenNetworksKept(APP.getAppContext()));
		}
		WifiConfiguration config = new WifiConfiguration();
		// The SSID is stored quoted, the form findMatchingConfig compares against after
		// addNetwork.
		config.SSID = WifiConfigUtils.convertToQuotedString(localPWD.getSsid());
		config.BSSID = localPWD.getBssid();
		config.status = WifiConfiguration.Status.ENABLED;
		applyCredentials(config, securityType, password);

		int networkId = wifiManager.addNetwork(config);
		if (networkId == -1) {
			connected = false;
		} else if (!wifiManager.saveConfiguration()) {
			connected = false;
		} else {
			config = findMatchingConfig(config, securityType);
			if (config == null) {
				connected = false;
			} else {
				connected = enableAndConnect(config, true);
			}
		}
		return connected;
	}

	static final String[] securityTypes = { "WEP", "WPA", "WPA2",
			"WPA-EAP", "IEEE8021X", };

	/**
	 * 检测加密方式
	 */
	public static String detectSecurityType(String securityModel) {
		// Scanning from the end lets longer names win over their prefixes: "[WPA2-PSK-CCMP][ESS]"
		// also contains "WPA" but yields "WPA2". A string containing none of the names yields
		// "Open".
		for (int i = securityTypes.length - 1; i >= 0; i--) {
			if (securityModel.contains(securityTypes[i])) {
				return securityTypes[i];
			}
		}
		return "Open";
	}

	/**
	 * 是否是16进制
	 */
	private static boolean isWepKey(String password) {
		int len = password.length();
		// Only these lengths qualify as raw WEP keys; the length test also rejects the empty
		// string, which isHexString would accept.
		if (len == 10 || len == 26 || len == 58) {
			return isHexString(password);
		}
		return false;
	}

	/**
	 * 十六进制
	 */
	private static boolean isHexString(String password) {
		// Every character must be 0-9, A-F or a-f; an empty string returns true because the loop
		// never runs.
		for (int i = password.length() - 1; i >= 0; i--) {
			char c = password.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 连接无线账号
	 */
	public void connectWithCallback(LocalPWD localPWD,ConnectListener listener) {
		// State is set before monitoring starts, so broadcasts arriving during addAndConnect
		// already see the listener and the target SSID.
		this.listener = listener;
		this.ssid = localPWD.getSsid();
		this.password = localPWD.getPassword();

		if (listener != null) {
			listener.onConnecting(localPWD.getSsid());
		}
		startMonitoring();

		// password here is the field just copied from localPWD.getPassword(). A false result ends
		// the attempt at once, and the FAILED event is posted only when a listener is set.
		if (!IpProvider.addAndConnect(localPWD,password)){
			AppLogger.info("connectbypasswordfalse%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
			if (this.listener!=null){
				this.listener.onFailure();
				this.listener.onResult(false);
				//发送广播WiFi通知
				EventBus.getInstance().post("WiFiState", NetworkInfo.DetailedState.FAILED);
			}
			stopMonitoring();
		}

	}

	public void setWifiEnabled(boolean enabled) {
		// Turning Wi-Fi on first disables an active hotspot through WifiApManager; asking for the
		// state already in effect does nothing.
		if (enabled && !wifiManager.isWifiEnabled()) {
			WifiApManager wifiApManager = new WifiApManager(APP.getAppContext());
			if (wifiApManager.isHotspotEnabled()) {
				wifiApManager.disableHotspot();
			}
			wifiManager.setWifiEnabled(true);
		} else if (!enabled && wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}

	}

	/**
	 * 存在保存的wifi
	 */
	public boolean hasSavedNetwork(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks(); // 获得配置好的网络连接
		if (null != configs) {
			for (WifiConfiguration config : configs) {
				if (!TextUtils.isEmpty(ssid)) {
					// Saved SSIDs are compared in quoted form, so "Home" matches a stored
					// "\"Home\""; an empty ssid never matches.
					String wifiSsid = String.format("\"%s\"", ssid);
					if (!TextUtils.isEmpty(config.SSID) && config.SSID.equals(wifiSsid)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * wifi扫描结果
	 */
	public List<ScanResult> getScanResults() {
		return wifiManager.getScanResults();
	}

	/**
	 * wifi监听停止
	 */
	public void stopMonitoring() {
		if (registered) {
			try {
				// Unregister errors are only printed, and registered is cleared regardless, so a
				// later stop skips the unregister.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			registered = false;
		}
		scanHandler.reset();
	}

	/**
	 * wifi开启监听
	 */
	public void startMonitoring() {
		if (!registered) {
			try {
				// registered becomes true even if registration threw.
				context.registerReceiver(receiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			registered = true;
		}
		// scheduleScan queues a message only when none is pending, so repeated starts do not add
		// scans.
		scanHandler.scheduleScan();
	}

	/**
	 * wifi打开
	 */
	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * WiFi地址
	 */
	public String getLocalIpAddress() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		String localIp;
		if (dhcpInfo != null) {
			localIp = Formatter.formatIpAddress(dhcpInfo.ipAddress);
			if (!TextUtils.isEmpty(localIp) && !"0.0.0.0".equals(localIp)) {
				return localIp;
			}
		} else {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				localIp = Formatter.formatIpAddress(info.getIpAddress());
				if (!TextUtils.isEmpty(localIp) && !"0.0.0.0".equals(localIp)) {
					return localIp;
				}
			}
		}
		return new IpAddressHelper(APP.getInstance()).getLocalIp();
	}

	public ServerPeopleInfo getLocalServerInfo(){
		ServerPeopleInfo peopleInfo = new ServerPeopleInfo();
		String  localIp = getLocalIpAddress();
		if (!TextUtils.isEmpty(localIp) && !"0.0.0.0".equals(localIp)) {
			peopleInfo.ip = localIp;
		} else {
			peopleInfo.ip = new IpAddressHelper(APP.getInstance()).getLocalIp();
		}
		// Name and avatar come from preferences, falling back to Build.DEVICE and the string "7".
		peopleInfo.name = (String) PreferenceUtils.getPreference(APP.getInstance(), "name", Build.DEVICE);
		peopleInfo.avatar = (String) PreferenceUtils.getPreference(APP.getInstance(), "headerurl","7");
		return peopleInfo;
	}

	@SuppressLint("HandlerLeak")
	private class ScanHandler extends Handler {

		private int scanCount = 0;

		void scheduleScan() {
			if (!hasMessages(0)) {
				sendEmptyMessage(0);
			}
		}

		void reset() {
			scanCount = 0;
			scanning = false;
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message message) {
			// With the 5000 ms delay, messages at 0 s, 5 s and 10 s each start a scan, and the one
			// at about 15 s reports failure. A successful join avoids this by calling
			// stopMonitoring, whose reset removes the pending message. A scan that fails to start
			// ends the attempt at once.
			if (scanCount < 3) {
				scanCount++;
				scanning = true;
				if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
				}
				if (!wifiManager.startScan()) {
					if (listener != null) {
						listener.onFailure();
						listener.onResult(false);
					}
					stopMonitoring();
				} else {
					sendEmptyMessageDelayed(0, 5000);
				}
			} else {
				scanCount = 0;
				scanning = false;
				if (listener != null) {
					listener.onFailure();
					listener.onResult(false);
				}
				stopMonitoring();
			}
		}
	}

}
