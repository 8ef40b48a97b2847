/*
 * Robolectric tests for the group flow: creating a hotspot group and reading its QR code, scanning
 * for groups, joining one from the search screen or the nearby list, listing members, leaving, and
 * the Bluetooth invite. Native graphics mode renders real pixels, which the QR decoder and the
 * avatar colour match rely on. setUp resets the shared static state each test depends on: the
 * IpProvider singleton, MainActivity's groupJoined and hasConnectedWifi flags, and this phone's
 * avatar "3" and name "Tom" in the preferences. Every activity started through start() is recorded
 * and torn down after the test.
 */
package com.braterix.www.sharefly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.activity.BlueToothShareActivity;
import com.braterix.www.sharefly.activity.CreateGroupActivity;
import com.braterix.www.sharefly.activity.MainActivity;
import com.braterix.www.sharefly.activity.SearchNeiborActivity;
import com.braterix.www.sharefly.fragment.AnimLoadingDialogFragment;
import com.braterix.www.sharefly.fragment.GroupListFragment;
import com.braterix.www.sharefly.fragment.GroupMemberListFragment;
import com.braterix.www.sharefly.fragment.MemberChooseDialogFragment;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.model.LocalPWD;
import com.braterix.www.sharefly.utils.Base64Utils;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.PreferenceUtils;
import com.braterix.www.sharefly.utils.SystemSettings;
import com.braterix.www.sharefly.utils.WifiResultParser;
import com.braterix.www.sharefly.view.RandomHeadView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.HotspotConfig;
import com.umeng.fb.example.proguard.IpProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GroupsTest.RadioWifiManager.class)
public class GroupsTest {
    /** The radio takes a reassociation request (ShadowWifiManager leaves it to an absent service). */
    @Implements(WifiManager.class)
    public static class RadioWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean reassociate() {
            // Reports the request as accepted so join code that calls reassociate sees success.
            return true;
        }
    }

    /**
     * Capabilities of a WPA2-secured access point; "[ESS]" alone marks an open one.
     */
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
    private Context app;
    private WifiManager wifi;
    /**
     * Controllers in start order; tearDown closes each, and a test that closes one itself removes
     * it first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** IpProvider is a singleton bound to the application of the first test: bind it to this one. */
    static void resetIpProvider() throws Exception {
        // Clearing the static wifiManager and installing an instance made with the private
        // constructor drops what the previous test's application left behind.
        Field manager = IpProvider.class.getDeclaredField("wifiManager");
        Field instance = IpProvider.class.getDeclaredField("instance");
        Constructor<IpProvider> constructor = IpProvider.class.getDeclaredConstructor();
        AccessibleObject.setAccessible(new AccessibleObject[]{manager, instance, constructor}, true);
        manager.set(null, null);
        instance.set(null, constructor.newInstance());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Runs before any activity starts, so the activities see the fresh instance.
        resetIpProvider();
        MainActivity.groupJoined = false;
        MainActivity.hasConnectedWifi = false;
        // This phone's avatar index and name; they show up in the created group's name and in the
        // member list.
        PreferenceUtils.putPreference(app, "headerurl", "3");
        PreferenceUtils.putPreference(app, "name", "Tom");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // Full teardown so receivers and timers of one test cannot reach the next.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity to resumed and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static Intent next(Activity from) {
        // The next intent the activity started, or null.
        return shadowOf(from).getNextStartedActivity();
    }

    private static ScanResult scan(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    private static String groupSsid(String avatar, String name) {
        // A group SSID is the prefix plus Base64 of "avatar+name", trimmed; groupSsid("3", "Tom")
        // encodes "3+Tom".
        return LocalPWD.GROUP_PREFIX + Base64Utils.encode(avatar + "+" + name).trim();
    }

    private static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed ZXing's luminance source, and the QR reader returns the
        // encoded text.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static int colour(Drawable drawable) {
        // Draws into a 4×4 bitmap and reads the centre pixel; a null drawable leaves it fully
        // transparent (0).
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, 4, 4);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap.getPixel(2, 2);
    }

    /** Which avatar an image view shows (each placeholder avatar has its own colour; Glide may use RGB 565), or -1. */
    private int avatar(ImageView view) {
        int shown = colour(view.getDrawable());
        for (int i = 0; i < AvatarResources.avatars.length; i++) {
            int c = colour(app.getResources().getDrawable(AvatarResources.avatars[i]));
            // The sum of the channel differences must stay below 24. RGB 565 drops the low 3 bits
            // of red and blue and 2 of green, so the error is at most 7 + 3 + 7 = 17.
            if (Math.abs(Color.red(c) - Color.red(shown)) + Math.abs(Color.green(c) - Color.green(shown))
                    + Math.abs(Color.blue(c) - Color.blue(shown)) < 24) {
                return i;
            }
        }
        return -1;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s with "timed out", idling the main looper and sleeping 20 ms between
        // checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void createGroupNamesTheHotspotSoJoinersReadOwnerAndPassword() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The search button opens the search screen, and its create button replaces it with the
        // create screen.
        main.findViewById(R.id.btn_search).performClick();
        SearchNeiborActivity search = start(SearchNeiborActivity.class, next(main));
        search.findViewById(R.id.btn_create_group).performClick();
        assertTrue(search.isFinishing());
        final CreateGroupActivity create = start(CreateGroupActivity.class, next(search));

        assertEquals("Tom", ((TextView) create.findViewById(R.id.tv_owner_name)).getText().toString());
        // Creating a group turns the station Wi-Fi off.
        assertFalse("station Wi-Fi goes off for the hotspot", wifi.isWifiEnabled());
        final ImageView qr = (ImageView) create.findViewById(R.id.iv_qr_code);
        // The QR image appears later, so wait for it.
        waitFor(() -> qr.getDrawable() != null);
        // The QR holds a JSON HotspotConfig: the group SSID built from avatar 3 and Tom, type 1,
        // and a password of WPA length, 8 to 63 characters.
        HotspotConfig config = new HotspotConfig().fromJson(decodeQr(qr));
        assertEquals(groupSsid("3", "Tom"), config.hotspotName);
        assertEquals(1, config.type);
        assertTrue(config.password.length() >= 8 && config.password.length() <= 63);
        // A joiner that scans the name reads the owner and knows the password.
        LocalPWD seen = WifiResultParser.parseScanResults(Arrays.asList(scan(config.hotspotName, WPA2)), app).get(0);
        assertEquals("3 Tom " + config.password, seen.avatarIndex + " " + seen.nickname + " " + seen.password);
    }

    private SearchNeiborActivity searchWithScan(Intent intent, ScanResult... results) throws Exception {
        // The shadow returns these results to every scan.
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        final SearchNeiborActivity search = start(SearchNeiborActivity.class, intent);
        final RandomHeadView heads = (RandomHeadView) search.findViewById(R.id.rtv_neibor);
        // Keeps broadcasting that scan results are ready until the heads view shows at least one
        // head.
        waitFor(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            ShadowLooper.idleMainLooper();
            return heads.getChildCount() > 0;
        });
        return search;
    }

    /**
     * Of the seven results, only Ann's group and the name carrying Bob's Base64 name become heads;
     * the open, plain and undecodable names are dropped.
     */
    @Test
    public void searchShowsOnlyGroupsAsHeadsWithOwnerAvatarAndName() throws Exception {
        // Bob's group name holds only his name: his head shows this phone's own avatar (3).
        SearchNeiborActivity search = searchWithScan(null, scan(groupSsid("2", "Ann"), WPA2), scan("Cafe", "[ESS]"),
                scan("Home", WPA2), scan("Yiba-not~base64", WPA2), scan("Yiba-Room 101", WPA2), scan("Yiba-%%%", WPA2),
                scan("Yiba-" + Base64Utils.encode("Bob").trim(), WPA2));
        final RandomHeadView view = (RandomHeadView) search.findViewById(R.id.rtv_neibor);
        assertEquals(2, view.getChildCount());
        final List<String> heads = new ArrayList<>();
        waitFor(() -> {
            heads.clear();
            for (int i = 0; i < view.getChildCount(); i++) {
                View head = view.getChildAt(i);
                heads.add(((TextView) head.findViewById(R.id.tv_headname)).getText() + " "
                        + avatar((ImageView) head.findViewById(R.id.iv_headimage)));
            }
            // Sorted so the check does not depend on head order.
            java.util.Collections.sort(heads);
            return heads.equals(Arrays.asList("Ann 2", "Bob 3"));
        });
        // Each head is placed by its own width and kept inside the view.
        for (int i = 0; i < view.getChildCount(); i++) {
            // The tag is read as left, top, width: each width is at least the image's width, and
            // left plus width stays inside the view.
            int[] place = (int[]) view.getChildAt(i).getTag();
            assertTrue(place[2] >= view.getChildAt(i).findViewById(R.id.iv_headimage).getWidth());
            assertTrue(place[0] + place[2] <= view.getWidth());
        }
        // A scan that finds no group hides the heads; the next one with groups shows them again.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
        waitFor(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return view.getVisibility() == View.GONE;
        });
        shadowOf(wifi).setScanResults(Arrays.asList(scan(groupSsid("2", "Ann"), WPA2), scan(groupSsid("4", "Cy"), WPA2)));
        waitFor(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return view.getVisibility() == View.VISIBLE;
        });
    }

    private static NetworkInfo connectedWifi() {
        // A Wi-Fi NetworkInfo that is connected and available.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
    }

    private void sendConnected() {
        // The broadcast the join waits for once the network is up.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connectedWifi()));
    }

    private static Fragment groupArea(MainActivity main) {
        // Holds the group list or, once joined, the member list.
        return main.getSupportFragmentManager().findFragmentById(R.id.group_container);
    }

    @Test
    public void tappingAGroupHeadJoinsItAndMainThenShowsTheMembers() throws Exception {
        String ssid = groupSsid("2", "Ann");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_search).performClick();
        Intent searchIntent = next(main);
        SearchNeiborActivity search = searchWithScan(searchIntent, scan(ssid, WPA2));
        ((RandomHeadView) search.findViewById(R.id.rtv_neibor)).getChildAt(0).performClick();

        // Tapping a head opens the join dialog with the owner's avatar (2).
        assertEquals(View.VISIBLE, search.findViewById(R.id.dialog).getVisibility());
        assertEquals(2, avatar((ImageView) search.findViewById(R.id.civ_icon)));
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        // The join adds a network whose quoted SSID and pre-shared key are the group name and
        // LocalPWD.groupPassword of it.
        assertEquals("\"" + ssid + "\" \"" + LocalPWD.groupPassword(ssid) + "\"", joined.SSID + " " + joined.preSharedKey);

        sendConnected();
        // Idling for 1 s of looper time also runs delayed messages posted by the join.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(search.isFinishing());
        // The search ends with result code 256 and the group in the "groupinfo" extra; handing
        // that back to main switches its group area to the member list.
        assertEquals(256, shadowOf(search).getResultCode());
        assertEquals(ssid, ((LocalPWD) shadowOf(search).getResultIntent().getParcelableExtra("groupinfo")).ssid);
        shadowOf(main).receiveResult(searchIntent, 256, null);
        ShadowLooper.idleMainLooper();
        assertTrue(groupArea(main) instanceof GroupMemberListFragment);

        // On the group's Wi-Fi now: a tap on its head ends the search at once.
        connectTo(ssid);
        main.findViewById(R.id.btn_search).performClick();
        search = searchWithScan(next(main), scan(ssid, WPA2));
        ((RandomHeadView) search.findViewById(R.id.rtv_neibor)).getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(View.GONE, search.findViewById(R.id.dialog).getVisibility());
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void aSecondTapRunsTheRingAgainAndLeavingTheScreenEndsTheJoin() throws Exception {
        SearchNeiborActivity search = searchWithScan(null, scan(groupSsid("2", "Ann"), WPA2));
        View head = ((RandomHeadView) search.findViewById(R.id.rtv_neibor)).getChildAt(0);
        TextView state = (TextView) search.findViewById(R.id.tv_create_state);
        // After the first tap and an idle, the state reads "join success".
        head.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("join success", state.getText().toString());
        head.performClick();
        // A second tap restarts the ring; the main looper is stepped one task at a time, at most
        // 1000, until the text is back.
        for (int i = 0; i < 1000 && !"join success".equals(state.getText().toString()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals("join success", state.getText().toString());

        // Left while the ring still turns: no tick reaches the closed screen and the join does not end it.
        head.performClick();
        // The third tap's ring has run one step when the search screen (started first, so at index
        // 0) is destroyed.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        started.remove(0).pause().stop().destroy();
        sendConnected();
        // Two seconds of looper time pass after the connected broadcast, yet groupJoined stays
        // false.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(MainActivity.groupJoined);
    }

    /** This phone is connected to the Wi-Fi network ssid (still at 127.0.0.1). */
    private void connectTo(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connectedWifi());
    }

    @Test
    public void nearbyGroupsListShowsScannedGroupsAndATapJoinsWithTheLoadingDialog() throws Exception {
        final String ssid = groupSsid("2", "Ann");
        // One group and one open network; only the group should reach the list.
        shadowOf(wifi).setScanResults(Arrays.asList(scan(ssid, WPA2), scan("Cafe", "[ESS]")));
        MainActivity main = start(MainActivity.class, null);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.grouplist);
        // The nearby list scrolls horizontally.
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
        waitFor(() -> list.getChildCount() == 1
                && "Ann".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_group_name)).getText().toString())
                && avatar((ImageView) list.getChildAt(0).findViewById(R.id.civ_group_avatar)) == 2);

        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager fragments = main.getSupportFragmentManager();
        // Tapping a group shows the loading dialog under its tag and adds the group's network.
        assertTrue(fragments.findFragmentByTag("tag_loading_diadog") instanceof AnimLoadingDialogFragment);
        assertEquals("\"" + ssid + "\"", wifi.getConfiguredNetworks().get(0).SSID);

        connectTo(ssid);
        // Supplicant COMPLETED sets hasConnectedWifi; the connected broadcast that follows closes
        // the dialog and brings in the member list.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(MainActivity.hasConnectedWifi);
        sendConnected();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(fragments.findFragmentByTag("tag_loading_diadog"));
        assertTrue(groupArea(main) instanceof GroupMemberListFragment);
        // The replaced list no longer follows the scans.
        EventBus.getInstance().post("groupChange", new ArrayList<LocalPWD>());
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private MainActivity startInGroup() {
        // The flag is set before start so the activity opens already in the group.
        MainActivity.groupJoined = true;
        return start(MainActivity.class, null);
    }

    @Test
    public void membersAreThePeersThatAnswerOnPort8000AndCloseLeavesTheGroup() throws Exception {
        // Reads the online members that the app stores under "onLineServer".
        final SystemSettings settings = new SystemSettings(app);
        MainActivity main = startInGroup();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.grouplist);
        // The peer at subnet + "1" is this app's own server on 127.0.0.1:8000, so it answers as Tom.
        waitFor(() -> list.getChildCount() == 2
                && new ServerPeopleInfo().parseList(settings.getSetting("onLineServer")).size() == 2);
        for (ServerPeopleInfo member : new ServerPeopleInfo().parseList(settings.getSetting("onLineServer"))) {
            // Every stored member carries this phone's address, name and avatar from setUp.
            assertEquals("127.0.0.1 Tom 3", member.ip + " " + member.name + " " + member.avatar);
        }
        assertEquals("Tom", ((TextView) list.getChildAt(1).findViewById(R.id.tv_member_name)).getText().toString());

        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a member opens the choose dialog, found by its tag.
        MemberChooseDialogFragment dialog = (MemberChooseDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("tag_member_choose");
        // The dialog leaves out this phone's own entry (the first with its address).
        assertEquals(1, ((ListView) dialog.getView().findViewById(R.id.lv_member)).getAdapter().getCount());
        dialog.dismiss();

        // Closing the hotspot clears groupJoined, brings back the group list, and leaves neither
        // member subject with observers.
        main.findViewById(R.id.iv_close_hotspot).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MainActivity.groupJoined);
        assertTrue(groupArea(main) instanceof GroupListFragment);
        assertFalse(GroupMemberListFragment.onlineChangeSubject.hasObservers() || GroupMemberListFragment.memberSubject.hasObservers());
    }

    @Test
    public void inviteSendsTheOwnApkToTheBluetoothSenderAndEndsOnItsResult() {
        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = "com.android.bluetooth";
        sender.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
        sender.activityInfo.applicationInfo = new ApplicationInfo();
        sender.activityInfo.applicationInfo.processName = "com.android.bluetooth";
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, sender);
        MainActivity main = startInGroup();
        // The chat button starts the invite screen with the intent checked below.
        main.findViewById(R.id.iv_chat).performClick();
        Intent invite = next(main);
        BlueToothShareActivity share = start(BlueToothShareActivity.class, invite);

        ShadowActivity.IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        // The invite starts that sender for result with request code 4098, sending this app's own
        // APK file as EXTRA_STREAM.
        assertEquals(4098, sent.requestCode);
        assertEquals(sender.activityInfo.name, sent.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(share.getPackageResourcePath())), sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The screen stays open until the sender returns, and RESULT_OK closes it.
        assertFalse(share.isFinishing());
        shadowOf(share).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertTrue(share.isFinishing());

        // A phone without Bluetooth: the message shows and there is nothing to wait for.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(send, sender.activityInfo.packageName);
        share = start(BlueToothShareActivity.class, invite);
        assertEquals(app.getString(R.string.bluetooth_share_no_bluetooth_serve), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
