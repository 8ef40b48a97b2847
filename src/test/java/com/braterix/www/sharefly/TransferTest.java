package com.braterix.www.sharefly;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.braterix.filemanager.FileInfo;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.activity.MainActivity;
import com.braterix.www.sharefly.fragment.CategoryFragment;
import com.braterix.www.sharefly.model.ChatMessage;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.SystemSettings;
import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.ChatDatabase;
import com.umeng.fb.example.proguard.ChatHistoryAdapter;
import com.umeng.fb.example.proguard.HttpRequester;
import com.umeng.fb.example.proguard.SelectionState;
import com.umeng.fb.example.proguard.ShareManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending and receiving on one machine: MainActivity's own server on 127.0.0.1:8000 is both peers.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    private static final String SERVER = "http://127.0.0.1:8000";
    private ActivityController<MainActivity> main;
    private SystemSettings settings;

    @Before
    public void setUp() {
        // The activity starts as already in a group, without the Wi-Fi connection flag.
        MainActivity.groupJoined = true;
        MainActivity.hasConnectedWifi = false;
        SelectionState.selectedIds.clear();
        SelectionState.chatList.clear();
        AvatarResources.sharedFiles.clear();
        settings = new SystemSettings(RuntimeEnvironment.getApplication());
        // Emptied so startMain can tell when the member list has stored a fresh list.
        settings.saveSetting("onLineServer", "");
    }

    @After
    public void tearDown() {
        if (main != null) {
            // Each test's activity is destroyed afterwards so it does not keep running into the
            // next test.
            main.destroy();
        }
    }

    /** Starts the app's hub in a group; its member list first asks subnet+"1" (this server) isYou. */
    private MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns once the server's answer has been stored in onLineServer.
        await(() -> !settings.getSetting("onLineServer").isEmpty());
        return main.get();
    }

    private static void await(Callable<Boolean> condition) {
        try {
            // Polls every 20 ms for up to 20 seconds, idling the main looper each round so
            // callbacks posted from transfer threads run. One last idle follows success. Any
            // exception, including the timeout's AssertionError, ends up as an AssertionError.
            for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A file on shadow storage, size bytes of a pattern its name sets. */
    private static File file(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i is the name's hashCode plus 7·i, truncated to a byte, so files with different
            // names differ and a shifted or cut copy does not compare equal.
            data[i] = (byte) (name.hashCode() + i * 7);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    /** Where MainActivity puts a received file. */
    private static File received(File sent) {
        String name = sent.getName();
        // The folder is downloadDir plus the extension: "a.txt" gives downloadDir + "txt/a.txt". A
        // name without a dot uses the whole name as the folder.
        return new File(AvatarResources.downloadDir + name.substring(name.lastIndexOf('.') + 1) + "/" + name);
    }

    /** Whether the file arrived complete with the content of the given one. */
    private static boolean arrived(File sent, File content) throws Exception {
        File file = received(sent);
        // Contents are read only when the lengths match; content may differ from sent, as when an
        // unshared path brings back the APK.
        return file.length() == content.length() && Arrays.equals(bytes(content), bytes(file));
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private static File apk() {
        // The installed APK, which the server sends whenever a path is not shared.
        return new File(RuntimeEnvironment.getApplication().getPackageResourcePath());
    }

    /** What a peer's ShareManager.buildDownloadUrl gives for shared files. */
    private static JSONArray offer(File... files) {
        JSONArray urls = new JSONArray();
        for (File file : files) {
            // Registering the path in sharedFiles is what makes the server send the file itself
            // rather than the APK.
            AvatarResources.sharedFiles.put(file.getPath(), file.getPath());
            urls.put(new ShareManager(RuntimeEnvironment.getApplication()).buildDownloadUrl(file.getPath()));
        }
        return urls;
    }

    private static String get(String query) {
        final String[] body = new String[1];
        // The body is read right after get returns, so this relies on the callback having already
        // run; it stays null if none came.
        new HttpRequester().get(SERVER + query, null, (status, message, data, cookies) -> body[0] = status + " " + data);
        return body[0];
    }

    /** Downloads with a plain client; the headers go into the list, then the body. */
    private static byte[] download(String query, List<String> headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + query).openConnection();
        // The server echoes toip and answers toname from the stored members, giving Bob for
        // 127.0.0.2.
        conn.setRequestProperty("toip", "127.0.0.2");
        // The body array is sized from Content-Length and readFully fills exactly that many bytes;
        // a missing length (-1) would throw.
        byte[] body = new byte[conn.getContentLength()];
        new DataInputStream(conn.getInputStream()).readFully(body);
        // Five header values are appended after each download, so a list reused across calls keeps
        // growing.
        for (String name : new String[]{"filename", "filepath", "toip", "toname", "Content-Disposition"}) {
            headers.add(conn.getHeaderField(name));
        }
        return body;
    }

    private static String fileQuery(String path) throws Exception {
        // The path is URL-encoded so slashes, spaces and "+" reach the server unchanged.
        return "?method=downLoadFile&filePath=" + URLEncoder.encode(path, "UTF-8");
    }

    private static List<String> observe(String key) {
        // Synchronized because the bus can post from transfer threads while the test reads the
        // list.
        List<String> posts = Collections.synchronizedList(new ArrayList<String>());
        EventBus.getInstance().observe(key, String.class).subscribe(posts::add);
        return posts;
    }

    private static String members(ServerPeopleInfo... people) {
        return new ServerPeopleInfo().toJson(Arrays.asList(people));
    }

    @Test
    public void serverAnswersPeersServesOnlySharedFilesAndTheApkOtherwise() throws Exception {
        MainActivity activity = startMain();
        // With no name or avatar preferences stored, isYou describes this device by Build.DEVICE
        // with avatar "7".
        assertEquals("200 " + members(new ServerPeopleInfo("127.0.0.1", Build.DEVICE, "7")) + "\n",
                get("?method=isYou"));
        assertEquals("200 " + settings.getSetting("onLineServer") + "\n", get("?method=getOnLineServer"));

        // The owner pushes the list to a member (hotspot off): stored, and the member list shows it.
        String pushed = members(new ServerPeopleInfo("127.0.0.1", "me", "7"), new ServerPeopleInfo("127.0.0.2", "Bob", "3"),
                new ServerPeopleInfo("127.0.0.3", "Ann", "4"));
        get("?method=refreshOnLineServer&onLineServer=" + URLEncoder.encode(pushed, "UTF-8"));
        // The pushed list is stored verbatim; the member list then shows all three entries.
        assertEquals(pushed, settings.getSetting("onLineServer"));
        RecyclerView memberList = (RecyclerView) activity.findViewById(R.id.grouplist);
        await(() -> memberList.getAdapter().getItemCount() == 3);

        File shared = file("a.txt", 3000), other = file("b.txt", 2000);
        offer(shared);
        List<String> headers = new ArrayList<>();
        assertArrayEquals(bytes(shared), download(fileQuery(shared.getPath()), headers));
        // The headers carry the file name, its path, the echoed toip, the member name found for it
        // and an attachment disposition.
        assertEquals(Arrays.asList("a.txt", shared.getPath(), "127.0.0.2", "Bob", "attachment; filename=\"a.txt\""), headers);
        // A path that exists but is not shared, and an unknown method, both get the APK bytes.
        assertArrayEquals(bytes(apk()), download(fileQuery(other.getPath()), headers));
        assertArrayEquals(bytes(apk()), download("?method=nothing", headers));
    }

    @Test
    public void memberDialogOffersPickedFilesToTickedMembersAndClearsThePicks() throws Exception {
        MainActivity activity = startMain();
        // The member 127.0.0.2 is this machine too, so the offer reaches this server.
        settings.saveSetting("onLineServer", members(new ServerPeopleInfo("127.0.0.1", "me", "7"),
                new ServerPeopleInfo("127.0.0.2", "Bob", "3")));
        File photo = file("photo.jpg", 40000), song = file("song.mp3", 50000);
        for (File file : new File[]{photo, song}) {
            FileInfo info = new FileInfo();
            info.fileName = file.getName();
            info.filePath = file.getPath();
            info.fileSize = file.length();
            // Both files go into the file manager's pick list, as picking them in the UI would.
            activity.getFileManangerFragment().onFileItemAdd(info);
        }
        List<String> offers = observe("adddownload");

        // Clicking this area opens the member choice dialog.
        activity.findViewById(R.id.tv_click_area).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_member_choose");
        ListView list = (ListView) dialog.getView().findViewById(R.id.lv_member);
        CheckBox all = (CheckBox) dialog.getView().findViewById(R.id.cb_select_all);
        assertEquals(1, list.getCount());
        all.performClick();
        assertEquals(Collections.singleton("127.0.0.2"), SelectionState.selectedIds);
        // Unticked while select-all is on, the member stays unticked when its row is bound again.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        // Binding the row again through getView with the same view checks that its box follows the
        // selection state, not the stale view.
        View row = list.getAdapter().getView(0, list.getChildAt(0), list);
        assertFalse(((CheckBox) row.findViewById(R.id.cb_select)).isChecked());
        // A second click on select-all clears every tick; ticking the row adds the member back.
        all.performClick();
        assertTrue(SelectionState.selectedIds.isEmpty());
        list.getChildAt(0).performClick();
        assertEquals(Collections.singleton("127.0.0.2"), SelectionState.selectedIds);

        // Sending closes the dialog, clears the picks and ticks, and shares both files, which then
        // arrive at this same server. One "adddownload" post covers the single ticked member.
        dialog.getView().findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_member_choose"));
        assertTrue(SelectionState.chatList.isEmpty() && SelectionState.selectedIds.isEmpty());
        assertEquals(new HashSet<>(Arrays.asList(photo.getPath(), song.getPath())), AvatarResources.sharedFiles.keySet());
        await(() -> arrived(photo, photo) && arrived(song, song));
        assertEquals(1, offers.size());
    }

    @Test
    public void everyOfferedUrlIsDownloadedIntoTheFolderOfItsExtension() throws Exception {
        startMain();
        // "+" and " " in a name must survive the URL's encodings.
        File doc = file("c++ notes.pdf", 20000), zip = file("pack.zip", 30000), secret = file("keys.txt", 100);
        // The two shared files arrive intact. The unshared keys.txt is still saved under its own
        // name, but holds the APK.
        JSONArray urls = offer(doc, zip);
        // A path this phone does not share: the server answers with the APK instead.
        urls.put(new ShareManager(RuntimeEnvironment.getApplication()).buildDownloadUrl(secret.getPath()));
        new ShareManager(RuntimeEnvironment.getApplication()).sendFile("127.0.0.1", urls);
        await(() -> arrived(doc, doc) && arrived(zip, zip) && arrived(secret, apk()));
    }

    @Test
    public void bothSidesPostTheirProgressOnUploadUntilDone() throws Exception {
        startMain();
        File movie = file("movie.mp4", 300000);
        // Collects every "upload" post from both the sending and the receiving side.
        List<String> posts = observe("upload");
        new ShareManager(RuntimeEnvironment.getApplication()).sendFile("127.0.0.1", offer(movie));
        // Each side ends with one post of status 2: the sender (direct 1) and the receiver (direct 2).
        await(() -> new ArrayList<>(posts).stream().filter(post -> post.contains("\"status\":2")).count() == 2);
        // For each side there are more than five posts, and only the last has status 2, at 100%.
        // Progress never goes down, and all posts share the last one's msgId, size, name and toip.
        // filepath is the source on the sending side and the download folder path on the receiving
        // side.
        for (int direct = 1; direct <= 2; direct++) {
            List<JSONObject> side = new ArrayList<>();
            for (String post : new ArrayList<>(posts)) {
                JSONObject json = new JSONObject(post);
                if (json.getInt("direct") == direct) {
                    side.add(json);
                }
            }
            JSONObject last = side.get(side.size() - 1);
            assertTrue(side.size() > 5);
            assertEquals(100, last.getInt("fileprocess"));
            for (int i = 0; i < side.size(); i++) {
                JSONObject post = side.get(i);
                assertEquals(post == last ? 2 : 0, post.getInt("status"));
                assertTrue(i == 0 || post.getInt("fileprocess") >= side.get(i - 1).getInt("fileprocess"));
                assertEquals(last.get("msgId") + " 300000 movie.mp4 127.0.0.1 " + (direct == 1 ? movie : received(movie)),
                        post.get("msgId") + " " + post.get("filesize") + " " + post.get("filename") + " " + post.get("toip")
                                + " " + post.get("filepath"));
            }
        }
    }

    @Test
    public void historyShowsTransfersMarksAFailedDownloadAndOpensAFinishedFile() throws Exception {
        // A finished received file is stored before the activity starts, so the history lists it
        // from the first load.
        File old = file("old.png", 100);
        ChatMessage done = ChatMessage.fromJson("{msgId:old,filename:'old.png',fileprocess:100,status:2,direct:2,filepath:'"
                + old.getPath() + "'}");
        ChatDatabase.getInstance().save(done);
        MainActivity activity = startMain();
        // The process's first setMessages may get an empty history.
        ChatHistoryAdapter.firstLoad = true;
        new ChatHistoryAdapter(activity, new ArrayList<ChatMessage>()).setMessages(new ArrayList<ChatMessage>());
        // The history list is reached through CategoryFragment's static field.
        ListView history = CategoryFragment.listView;
        int rows = ChatDatabase.getInstance().queryAll(ChatMessage.class).size();
        // One row per stored message.
        assertEquals(rows, history.getCount());
        row(history, "old.png", 1).findViewById(R.id.btn_history_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("file://" + old.getPath(), open.getDataString());

        File clip = file("clip.mp4", 50000);
        JSONArray urls = offer(clip);
        // A peer that breaks off after the first bytes: the download fails half-way.
        urls.put(peer("broken.bin", "Transfer-Encoding: chunked\r\n\r\n64\r\n" + new String(new byte[100]), false));
        // One that stops sending and keeps the line open fails too; one that sends no length is done at the end.
        urls.put(peer("stalled.bin", "Content-Length: 1000\r\n\r\n" + new String(new byte[100]), true));
        urls.put(peer("whole.bin", "Connection: close\r\n\r\n" + new String(new byte[100]), false));
        // Asks this same server to fetch all four URLs: the shared clip and the three one-shot
        // peers.
        new ShareManager(activity).sendFile("127.0.0.1", urls);
        // clip.mp4 gets two rows, because sender and receiver are both this process.
        await(() -> row(history, "clip.mp4", 2) != null && row(history, "broken.bin", 1) != null
                && row(history, "stalled.bin", 1) != null && row(history, "whole.bin", 1) != null);
        // Five new rows: two for the clip and one for each peer.
        assertEquals(rows + 5, history.getCount());
        // Finished transfers, including the peer that closed without a length, show the open
        // button.
        for (View row : new View[]{row(history, "clip.mp4", 2), row(history, "clip.mp4", 1), row(history, "whole.bin", 1)}) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_history_open).getVisibility());
        }
        // Failed ones show the failed text and hide the open button.
        for (String failed : new String[]{"broken.bin", "stalled.bin"}) {
            assertEquals(View.VISIBLE, row(history, failed, 1).findViewById(R.id.failed_text).getVisibility());
            assertEquals(View.GONE, row(history, failed, 1).findViewById(R.id.btn_history_open).getVisibility());
        }
    }

    /** A peer on 127.0.0.1 answering one download with 200 and the given rest; stall keeps the line open. */
    private static String peer(String file, String answer, boolean stall) throws Exception {
        // Port 0 picks a free port; the socket accepts one connection on loopback only.
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // Both sockets close after the one exchange, which ends the response for peers that do
            // not stall.
            try (ServerSocket server = peer; Socket socket = server.accept()) {
                socket.getInputStream().read(new byte[4096]);
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + answer).getBytes());
                // When stalling, the peer keeps reading until the client closes, so the line stays
                // open with no more data.
                while (stall && socket.getInputStream().read() >= 0) {
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a stalled peer never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The saved name comes from the filePath's last part, /x/ plus the given file name.
        return URLEncoder.encode("http://127.0.0.1:" + peer.getLocalPort() + "?method=downLoadFile&filePath=/x/" + file, "UTF-8");
    }

    /**
     * The nth row (1 = newest) showing the file whose transfer has ended (done or failed), or null.
     */
    private static View row(ListView history, String fileName, int nth) {
        for (int i = 0; i < history.getCount(); i++) {
            // A fresh row is built for each index, so visibility reflects only that message.
            View row = history.getAdapter().getView(i, null, history);
            boolean ended = row.findViewById(R.id.btn_history_open).getVisibility() == View.VISIBLE
                    || row.findViewById(R.id.failed_text).getVisibility() == View.VISIBLE;
            if (ended && fileName.equals(((TextView) row.findViewById(R.id.text_history_file_name)).getText().toString())
                    && --nth == 0) {
                return row;
            }
        }
        return null;
    }
}
