package com.braterix.www.sharefly;

import android.content.Context;

import com.braterix.www.sharefly.fragment.GroupMemberListFragment;
import com.braterix.www.sharefly.model.ChatMessage;
import com.braterix.www.sharefly.model.Contact;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.SystemSettings;
import com.umeng.fb.example.proguard.ChatDatabase;
import com.umeng.fb.example.proguard.HttpRequestHandler;
import com.umeng.fb.example.proguard.HttpRequester;
import com.umeng.fb.example.proguard.ParamMap;
import com.umeng.fb.example.proguard.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The calls the transfers rest on, against this app's server on 127.0.0.1:8000.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferCallsTest {
    private static final String SERVER = "http://127.0.0.1:8000?method=";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    /**
     * Each answer becomes "status data cookies" separated by single spaces, so null parts show as
     * "null".
     */
    private final HttpRequester.ResponseCallback record = (status, message, data, cookies) ->
            answers.add(status + " " + data + " " + cookies);
    private HttpRequestHandler server;

    @Before
    public void setUp() throws Exception {
        // As in the app, IpProvider is first used on the main thread (its handler needs the looper).
        new ShareManager(context).getSelfInfo();
        server = new HttpRequestHandler(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requesterGetsAndPostsAndReportsFailures() {
        // The isYou answer is this device's own info as JSON plus a newline, with the sid=1
        // parameter echoed back as the cookie "sid=1;".
        new HttpRequester().get(SERVER + "isYou", new ParamMap().addParams("sid=1"), record);
        // An empty fileUrl list yields status 200 with empty data and an empty cookie string,
        // recorded as "200  ".
        new HttpRequester().post(SERVER + "getFile", new ParamMap(), null, "fileUrl=[]".getBytes(), record);
        // Failures: get answers 404 with nothing else, post does not call back.
        new HttpRequester().get("http://127.0.0.1:1", new ParamMap(), record);
        // Only the get failure reaches answers, so exactly three entries are expected.
        new HttpRequester().post("http://127.0.0.1:1", new ParamMap(), null, new byte[1], record);
        // The expected isYou body is built the same way the server builds it, from ShareManager's
        // self info.
        String self = new ServerPeopleInfo().toJson(Arrays.asList(new ShareManager(context).getSelfInfo()));
        assertEquals(Arrays.asList("200 " + self + "\n sid=1;", "200  ", "404 null null"), answers);
    }

    @Test
    public void cookieTextIsReadAndWrittenBack() {
        ParamMap cookies = new ParamMap().addParams("a=b;c=d;flag");
        // Each key keeps the text after it including the "=", so "a" maps to "=b"; a bare "flag"
        // maps to the empty string.
        assertEquals("=b", cookies.params.get("a"));
        assertEquals("", cookies.params.get("flag"));
        // toString writes each value straight after its key, giving "a=b" and "flag" back; the
        // order is not fixed, so the parts are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("a=b", "c=d", "flag")),
                new HashSet<>(Arrays.asList(cookies.toString().split(";"))));
    }

    @Test
    public void checkServerFindsPeersAndOnlyTheHotspotOwnerPushesTheList() throws Exception {
        List<String> refreshes = new ArrayList<>();
        // Counts every push to the member list's subject.
        Subscription subscription = GroupMemberListFragment.onlineChangeSubject.subscribe(refreshes::add);
        ShareManager shareManager = new ShareManager(context);
        ShareManager.ServerCallback callback = new ShareManager.ServerCallback() {
            @Override
            public void onFailed(int code) {
                answers.add("failed " + code);
            }

            @Override
            public void onServersFound(ArrayList<ServerPeopleInfo> list) {
                answers.add(list.get(0).ip);
            }
        };
        // checkServer on this address reaches the running server, and onServersFound gets a list
        // whose first ip is 127.0.0.1.
        shareManager.checkServer("127.0.0.1", callback);
        assertEquals(Arrays.asList("127.0.0.1"), answers);

        List<ServerPeopleInfo> members = Arrays.asList(new ServerPeopleInfo("127.0.0.5", "Ann", "2"));
        SystemSettings settings = new SystemSettings(context);
        // With the hotspot off, refreshOnlineServers stores nothing, so the setting stays empty.
        shareManager.refreshOnlineServers("127.0.0.1", new ArrayList<>(members));
        assertEquals("", settings.getSetting("onLineServer"));
        // Once this thread sees the hotspot on, the same call stores the list as JSON.
        hotspotOnForThisThread();
        shareManager.refreshOnlineServers("127.0.0.1", new ArrayList<>(members));
        assertEquals(new ServerPeopleInfo().toJson(members), settings.getSetting("onLineServer"));
        // Two emissions are expected in total across the two refresh calls.
        assertEquals(2, refreshes.size());
        subscription.unsubscribe();

        server.stop();
        // With the server stopped, checkServer reports failure through onFailed with code 404.
        shareManager.checkServer("127.0.0.1", callback);
        assertEquals(Arrays.asList("127.0.0.1", "failed 404"), answers);
    }

    /** This thread (the owner) sees its hotspot on; the server's threads act as a member, hotspot off. */
    private void hotspotOnForThisThread() throws Exception {
        Object wifiManager = context.getSystemService(Context.WIFI_SERVICE);
        Class<?> service = Class.forName("android.net.wifi.IWifiManager");
        // Keeps the real service so every call other than the hotspot state is forwarded to it.
        Object real = ReflectionHelpers.getField(wifiManager, "mService");
        Thread owner = Thread.currentThread();
        // The proxy answers getWifiApEnabledState with 13 (on) for the thread that installed it
        // and 11 (off) for any other thread.
        ReflectionHelpers.setField(wifiManager, "mService", Proxy.newProxyInstance(service.getClassLoader(),
                new Class<?>[]{service}, (proxy, method, args) -> method.getName().equals("getWifiApEnabledState")
                        ? (Thread.currentThread() == owner ? 13 : 11) : method.invoke(real, args)));
    }

    @Test
    public void databaseKeepsOneContactPerIpAndMarksUnfinishedTransfersFailed() {
        ChatDatabase database = ChatDatabase.getInstance();
        // Both contacts share one ip: a single row is kept and the later values (Bea, 2) win.
        database.saveContacts(Arrays.asList(new ServerPeopleInfo("127.0.0.9", "Ann", "1"),
                new ServerPeopleInfo("127.0.0.9", "Bea", "2")));
        assertEquals(1, database.queryWhere(Contact.class, "ip", new String[]{"127.0.0.9"}).size());
        assertEquals("127.0.0.9 Bea 2", info(database.getPeerInfo("127.0.0.9")));
        // An ip with no contact gets the default name "unknow" with avatar 0.
        assertEquals("127.0.0.8 unknow 0", info(database.getPeerInfo("127.0.0.8")));

        // fromJson accepts unquoted keys; "running" is stored at 50% with no status given, "done"
        // at 100% with status 2.
        database.save(ChatMessage.fromJson("{msgId:running,fileprocess:50}"));
        database.save(ChatMessage.fromJson("{msgId:done,fileprocess:100,status:2}"));
        // updateMessageStatus returns false when no message has that id and true when one is
        // updated.
        assertFalse(database.updateMessageStatus("missing", 1));
        assertTrue(database.updateMessageStatus("running", 0));
        // Resetting turns the status 0 of "running" into 1 and leaves the finished status 2
        // untouched.
        assertTrue(database.resetUnfinishedStatus());
        assertEquals(1, status("running"));
        assertEquals(2, status("done"));
    }

    private static String info(ServerPeopleInfo info) {
        return info.ip + " " + info.name + " " + info.avatar;
    }

    private static int status(String msgId) {
        return ChatDatabase.getInstance().queryWhere(ChatMessage.class, "msgId", new String[]{msgId}).get(0).status;
    }
}
