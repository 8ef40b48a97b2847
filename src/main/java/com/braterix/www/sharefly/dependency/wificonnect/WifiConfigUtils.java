package com.braterix.www.sharefly.dependency.wificonnect;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.umeng.fb.example.proguard.IpProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for configured Wi-Fi networks: SSID quoting, priorities and pruning of open networks.
 */
public class WifiConfigUtils {

    /** Removes one pair of surrounding double quotes, if present. null stays null. */
    public static String removeDoubleQuotes(String string) {
        if (string != null && string.length() >= 2 && string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    /** Wraps the text in double quotes, as WifiConfiguration.SSID and preSharedKey expect. */
    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    /** The highest priority among the configured networks (0 when there are none). */
    public static int getMaxPriority(WifiManager wifiManager) {
        int max = 0;
        for (WifiConfiguration config : configuredNetworks(wifiManager)) {
            if (config.priority > max) {
                max = config.priority;
            }
        }
        return max;
    }

    /**
     * Renumbers the configured networks 0..n-1 in their current priority order and saves them.
     * Returns n, the priority that puts a network above all of them.
     */
    public static int shiftPriorityAndSave(WifiManager wifiManager) {
        List<WifiConfiguration> configs = configuredNetworks(wifiManager);
        sortByPriority(configs);
        int size = configs.size();
        for (int i = 0; i < size; i++) {
            WifiConfiguration config = configs.get(i);
            config.priority = i;
            wifiManager.updateNetwork(config);
        }
        wifiManager.saveConfiguration();
        return size;
    }

    /**
     * Keeps at most max open networks: removes those with the lowest priority (the oldest)
     * beyond it and saves. Returns true if any network was removed.
     */
    public static boolean checkForExcessOpenNetworkAndSave(WifiManager wifiManager, int max) {
        List<WifiConfiguration> openConfigs = new ArrayList<>();
        for (WifiConfiguration config : configuredNetworks(wifiManager)) {
            if ("Open".equals(IpProvider.getSecurityType(config))) {
                openConfigs.add(config);
            }
        }
        sortByPriority(openConfigs);
        boolean modified = false;
        int excess = openConfigs.size() - max;
        for (int i = 0; i < excess; i++) {
            wifiManager.removeNetwork(openConfigs.get(i).networkId);
            modified = true;
        }
        if (modified) {
            wifiManager.saveConfiguration();
        }
        return modified;
    }

    private static List<WifiConfiguration> configuredNetworks(WifiManager wifiManager) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        return configs == null ? new ArrayList<WifiConfiguration>() : new ArrayList<>(configs);
    }

    private static void sortByPriority(List<WifiConfiguration> configs) {
        Collections.sort(configs, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration a, WifiConfiguration b) {
                return Integer.compare(a.priority, b.priority);
            }
        });
    }
}
