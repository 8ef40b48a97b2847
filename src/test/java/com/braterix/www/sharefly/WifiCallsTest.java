/*
 * Robolectric tests of the app's Wi-Fi layer, driven through the shadowed WifiManager and
 * ConnectivityManager and through real broadcasts. They cover saving and connecting networks with
 * IpProvider, the failure callbacks, the address and hotspot helpers, HotspotConfig round trips,
 * the connectivity observer and the WiFiReceivers state stream. Every listener callback, EventBus
 * item and connectivity status is appended to the single `seen` list, so each assertion checks
 * both the values and their interleaved order. Tests that broadcast go through `send`, so
 * receivers have run before anything is asserted.
 */
package com.braterix.www.sharefly;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.braterix.www.sharefly.model.LocalPWD;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.WiFiReceivers;
import com.braterix.www.sharefly.utils.WifiConnectivityObserver;
import com.github.pwittchen.reactivenetwork.library.ConnectivityStatus;
import com.umeng.fb.example.proguard.HotspotConfig;
import com.umeng.fb.example.proguard.IpAddressHelper;
import com.umeng.fb.example.proguard.IpProvider;
import com.umeng.fb.example.proguard.WifiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupsTest.RadioWifiManager.class)
public class WifiCallsTest {
    private Context app;
    private WifiManager wifi;
    /** What the listener, the EventBus keys and the connectivity observer passed on, in order. */
    private final List<Object> seen = new ArrayList<>();
    /**
     * Used as the subscriber for every observable here; it appends whatever arrives, without
     * filtering or copying.
     */
    private final Action1<Object> record = new Action1<Object>() {
        public void call(Object o) {
            seen.add(o);
        }
    };

    /**
     * Each callback adds a fixed marker, except onResult, which adds its boolean. A failed connect
     * therefore shows up as "failure" followed by false.
     */
    private final IpProvider.ConnectListener listener = new IpProvider.ConnectListener() {
        public void onSuccess() { seen.add("success"); }
        public void onConnecting(String ssid) { seen.add("connecting"); }
        public void onResult(boolean result) { seen.add(result); }
        public void onFailure() { seen.add("failure"); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Runs before every test, ahead of any IpProvider call in that test.
        GroupsTest.resetIpProvider();
    }

    /**
     * Only the SSID and the capabilities string are set; no other LocalPWD field is filled in.
     */
    private static LocalPWD network(String ssid, String capabilities) {
        LocalPWD network = new LocalPWD();
        network.setSsid(ssid);
        network.setCapabilities(capabilities);
        return network;
    }

    private void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Broadcasts reach receivers through the main looper, so they have no effect until it is
        // idled. Idling 200 ms also runs work posted within that window but leaves longer delays
        // pending, which the burst test relies on.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void everySecurityTypeIsSavedSoThatItIsFoundAgainAndConnected() {
        // Each network is named after the type its capabilities must give.
        String[][] cases = {{"[WPA2-PSK-CCMP][ESS]", "WPA2"}, {"[WPA-PSK-TKIP][ESS]", "WPA"}, {"[WEP][ESS]", "WEP"},
                {"[ESS]", "Open"}, {"[WPA-EAP-CCMP][ESS]", "WPA-EAP"}, {"[IEEE8021X]", "IEEE8021X"}};
        for (String[] c : cases) {
            // All six capability strings must be accepted. For example, "[WEP][ESS]" is saved
            // under the SSID "WEP".
            assertTrue(c[1], IpProvider.addAndConnect(network(c[1], c[0]), "secret12"));
        }
        for (WifiConfiguration saved : wifi.getConfiguredNetworks()) {
            // Configured SSIDs come back wrapped in quotes, so the type is quoted before
            // comparing. For the WEP case, "\"WEP\"" must equal "\"" + "WEP" + "\"".
            assertEquals(saved.SSID, "\"" + IpProvider.getSecurityType(saved) + "\"");
        }
        // hasSavedNetwork takes the bare SSID, without quotes.
        assertTrue(IpProvider.getInstance().hasSavedNetwork("WEP"));
        assertFalse(IpProvider.getInstance().hasSavedNetwork("Elsewhere"));
    }

    @Test
    public void connectFailsOnAWrongKeyOrARefusedNetwork() {
        Observable<Object> wifiState = EventBus.getInstance().observe("WiFiState", Object.class);
        // Subscribing before connecting ensures the FAILED state is recorded.
        wifiState.subscribe(record);
        LocalPWD group = network("Yiba-QQ==", "[WPA2-PSK-CCMP]");
        IpProvider.getInstance().connectWithCallback(group, listener);
        // "connecting" is reported during the call itself, before any broadcast is sent.
        assertEquals(Arrays.asList("connecting"), seen);
        // An authentication error yields "failure", then false, then DetailedState.FAILED on the
        // "WiFiState" key.
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        // Once addNetwork fails, the second attempt produces the same four entries without any
        // broadcast, so that failure is reported within connectWithCallback.
        shadowOf(wifi).setAddNetworkFailure();
        IpProvider.getInstance().connectWithCallback(group, listener);
        assertEquals(Arrays.asList("connecting", "failure", false, DetailedState.FAILED,
                "connecting", "failure", false, DetailedState.FAILED), seen);
        // EventBus is a shared instance, so the subscription is removed to keep it out of later
        // tests.
        EventBus.getInstance().unregister("WiFiState", wifiState);
    }

    @Test
    public void addressesAndHotspotStateAsShareManagerReadsThem() {
        DhcpInfo dhcp = new DhcpInfo();
        // The int holds the address bytes lowest first: 0x7f, 0x00, 0x00, 0x07, which reads as
        // 127.0.0.7.
        dhcp.ipAddress = 0x0700007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertEquals("127.0.0.7", IpProvider.getInstance().getLocalIpAddress());
        dhcp.ipAddress = 0;
        assertEquals("127.0.0.1", IpProvider.getInstance().getLocalIpAddress());

        IpAddressHelper helper = new IpAddressHelper(app);
        // Bytes lowest first: c0=192, a8=168, 2b=43, c8=200.
        assertEquals("192.168.43.200", helper.intToIp(0xc82ba8c0));
        assertEquals("127.0.0.", helper.getSubnet());
        assertTrue(helper.isRepeatedAddress("0.0.0.0"));
        assertFalse(helper.isRepeatedAddress("127.0.0.1"));
        // Never on under SDK 35, so ShareManager never probes this machine's ARP table.
        assertFalse(new WifiHelper(app).isApEnabled());
        // With the hotspot off, the returned config has an empty SSID rather than being null.
        assertEquals("", new WifiHelper(app).getApConfig().ssid);
    }

    @Test
    public void hotspotConfigSurvivesJsonAndUriAndTellsValidity() {
        HotspotConfig config = new HotspotConfig();
        config.hotspotName = "Yiba-MytTa3k+";
        // The password is derived from the hotspot name.
        config.password = LocalPWD.groupPassword(config.hotspotName);
        config.type = 1;
        HotspotConfig json = new HotspotConfig().fromJson(config.toJson().toString());
        // toQuery's output is appended directly after "v=1" and must parse back to the same
        // fields.
        HotspotConfig uri = new HotspotConfig().fromUri("sharefly://group?v=1" + config.toQuery());
        for (HotspotConfig back : new HotspotConfig[]{json, uri}) {
            assertEquals(config.toJson().toString(), back.toJson().toString());
            assertTrue(back.isValid());
        }
        // Input that is not JSON leaves hotspotName empty instead of throwing.
        assertEquals("", new HotspotConfig().fromJson("not json").hotspotName);
        // Type 1 needs a password, type 0 does not, and an empty name is invalid even at type 0.
        config.password = "";
        assertFalse(config.isValid());
        config.type = 0;
        assertTrue(config.isValid());
        config.hotspotName = "";
        assertFalse(config.isValid());
    }

    @Test
    public void connectivityFollowsTheActiveNetworkUntilUnsubscribed() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Subscription subscription = new WifiConnectivityObserver().observeConnectivity(app).subscribe(record);
        // -1 stands for no active network (null), which must map to OFFLINE.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1}) {
            shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
                    : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        subscription.unsubscribe();
        // After unsubscribing, this broadcast adds nothing, so exactly three statuses are seen.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        assertEquals(Arrays.asList(ConnectivityStatus.WIFI_CONNECTED, ConnectivityStatus.MOBILE_CONNECTED,
                ConnectivityStatus.OFFLINE), seen);
    }

    @Test
    public void wifiReceiversPassOnOnlyTheLastStateOfABurst() {
        Observable<Object> states = EventBus.getInstance().observe(WiFiReceivers.class.getName(), Object.class);
        states.subscribe(record);
        // Sent 200 ms apart, the two states form one burst; after 2 s of idling only the last one,
        // DISCONNECTED, is passed on.
        for (DetailedState state : new DetailedState[]{DetailedState.CONNECTED, DetailedState.DISCONNECTED}) {
            send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, false)));
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(DetailedState.DISCONNECTED), seen);
        // A subscriber that throws does not stop the states that follow.
        Observable<Object> failing = EventBus.getInstance().observe(WiFiReceivers.class.getName(), Object.class);
        // This subscriber throws on every state it receives.
        failing.subscribe(o -> { throw new IllegalStateException(); });
        for (DetailedState state : new DetailedState[]{DetailedState.CONNECTED, DetailedState.DISCONNECTED}) {
            send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, false)));
            // Idling 2 s after each send lets each state pass on its own, so both reach `record`
            // despite the throwing subscriber.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        assertEquals(Arrays.asList(DetailedState.DISCONNECTED, DetailedState.CONNECTED, DetailedState.DISCONNECTED), seen);
        // Both subscriptions are removed from the shared EventBus.
        EventBus.getInstance().unregister(WiFiReceivers.class.getName(), failing);
        EventBus.getInstance().unregister(WiFiReceivers.class.getName(), states);
    }
}
