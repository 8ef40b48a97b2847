package com.braterix.www.sharefly;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.braterix.www.sharefly.activity.MainActivity;
import com.braterix.www.sharefly.activity.SearchNeiborActivity;
import com.braterix.www.sharefly.fragment.FileManangerFragment;
import com.braterix.www.sharefly.fragment.GroupListFragment;
import com.braterix.www.sharefly.fragment.GroupMemberListFragment;
import com.braterix.www.sharefly.model.ChatMessage;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.PreferenceUtils;
import com.braterix.www.sharefly.utils.SystemSettings;
import com.shandao.www.sharefly.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.ChatDatabase;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listing the umeng packages as instrumented is what lets the two shadow classes below replace
 * methods of classes outside the Android framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.umeng.analytics", "com.umeng.update"},
        shadows = {MainScreenTest.Analytics.class, MainScreenTest.Updates.class})
public class MainScreenTest {
    /** What the analytics and update stand-ins were asked, in order. */
    static final List<String> calls = new ArrayList<>();

    // Each method records one word in calls and runs nothing of the real analytics SDK.
    @Implements(MobclickAgent.class)
    public static class Analytics {
        @Implementation
        protected static void updateOnlineConfig(Context context) {
            // The main test expects two "init" entries before "update", one for each time the
            // application's onCreate runs in that test.
            calls.add("init");
        }

        @Implementation
        protected static void onResume(Context context) {
            calls.add("resume");
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("pause");
        }
    }

    // Replaces the update check so starting MainActivity records "update" without any network
    // call.
    @Implements(UmengUpdateAgent.class)
    public static class Updates {
        @Implementation
        protected static void update(android.app.Activity activity) {
            calls.add("update");
        }
    }

    // Kept in a field so tearDown can destroy an activity left running by a failed assertion; a
    // test that destroys it itself sets it to null.
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            main.destroy();
        }
        calls.clear();
        // Both flags are static on MainActivity and would otherwise leak the group and Wi-Fi state
        // into the next test.
        MainActivity.groupJoined = MainActivity.hasConnectedWifi = false;
    }

    private Fragment groupArea() {
        // Idling the main looper runs pending fragment transactions first, so a replace just
        // committed is visible to findFragmentById.
        ShadowLooper.idleMainLooper();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.group_container);
    }

    private static void transfer(String id, int progress, int status) {
        // The id doubles as the file name, so "done" gives done.txt under /sdcard/; progress and
        // status are stored exactly as given.
        ChatMessage message = new ChatMessage();
        message.msgId = id;
        message.fileName = id + ".txt";
        message.filePath = "/sdcard/" + message.fileName;
        message.progress = progress;
        message.status = status;
        ChatDatabase.getInstance().save(message);
    }

    private static int status(String id) {
        // Reads back the first stored message with that msgId; get(0) throws when none was saved.
        return ChatDatabase.getInstance().queryWhere(ChatMessage.class, "msgId", new String[]{id}).get(0).status;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter (start of input) makes Scanner return the whole stream as one
            // token; an empty body would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** APP starts again over stored transfers, then main starts, a peer asks isYou first, and main is driven as a user would. */
    @Test
    public void mainIsTheHubWithGroupAreaServerAndServices() throws Exception {
        // An unfinished transfer (status 0 at 40%) and a finished one (status 2) are stored before
        // the application starts again.
        transfer("unfinished", 40, 0);
        transfer("done", 100, 2);
        RuntimeEnvironment.getApplication().onCreate();
        // onCreate has moved the unfinished message from status 0 to 1 and left the finished one
        // at 2.
        assertEquals(1, status("unfinished"));
        assertEquals(2, status("done"));

        // The stored list names this address "me" with avatar 1, while isYou must answer from the
        // name and headerurl preferences (Tom, 3) set next.
        new SystemSettings(RuntimeEnvironment.getApplication()).saveSetting("onLineServer", "[{\"ip\":\"127.0.0.1\",\"name\":\"me\",\"avatar\":\"1\"}]");
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "name", "Tom");
        PreferenceUtils.putPreference(RuntimeEnvironment.getApplication(), "headerurl", "3");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // This request succeeding right after setup shows the server is already listening once the
        // activity is created.
        assertEquals("[{\"ip\":\"127.0.0.1\",\"name\":\"Tom\",\"avatar\":\"3\"}]", get("http://127.0.0.1:8000/?method=isYou"));
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.file_container) instanceof FileManangerFragment);
        assertTrue(groupArea() instanceof GroupListFragment);
        // getOnLineServer returns the stored list, which still holds "me", unlike isYou.
        assertTrue(get("http://127.0.0.1:8000/?method=getOnLineServer").contains("\"name\":\"me\""));
        assertEquals(Arrays.asList("init", "init", "update", "resume"), calls);

        // With hasConnectedWifi false the click is ignored and the group list stays; once it is
        // true, the same event swaps in the member list.
        EventBus.getInstance().post("connectedWifiClick", "");
        assertTrue(groupArea() instanceof GroupListFragment);
        MainActivity.hasConnectedWifi = true;
        EventBus.getInstance().post("connectedWifiClick", "");
        assertTrue(groupArea() instanceof GroupMemberListFragment);
        // Closing the group returns the container to the group list.
        main.get().onGroupClosed();
        assertTrue(groupArea() instanceof GroupListFragment);

        // The search button starts SearchNeiborActivity for a result; feeding back
        // RESULT_GROUP_JOINED switches the container to the member list.
        main.get().findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(SearchNeiborActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(main.get()).receiveResult(search, MainActivity.RESULT_GROUP_JOINED, null);
        assertTrue(groupArea() instanceof GroupMemberListFragment);

        // Pausing adds "pause" as the last call; main is set to null so tearDown does not destroy
        // it a second time.
        main.pause().stop().destroy();
        main = null;
        assertEquals(Arrays.asList("init", "init", "update", "resume", "pause"), calls);
        // Binding port 8000 only succeeds if destroying the activity released the server's socket,
        // otherwise this throws BindException and fails the test.
        new ServerSocket(8000).close();
    }
}
