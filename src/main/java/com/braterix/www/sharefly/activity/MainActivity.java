package com.braterix.www.sharefly.activity;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.FileDownloadThread;
import com.umeng.fb.example.proguard.FileUtils;
import com.umeng.fb.example.proguard.HttpRequestHandler;
import com.umeng.fb.example.proguard.IpProvider;
import com.umeng.fb.example.proguard.StatisticsManager;
import com.umeng.fb.example.proguard.UpdateChecker;
import com.umeng.fb.example.proguard.WifiApManager;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.fragment.AnimLoadingDialogFragment;
import com.braterix.www.sharefly.fragment.FileManangerFragment;
import com.braterix.www.sharefly.fragment.GroupListFragment;
import com.braterix.www.sharefly.fragment.GroupMemberListFragment;
import com.braterix.www.sharefly.model.LocalPWD;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.WiFiReceivers;
import com.braterix.www.sharefly.utils.WifiConnectivityObserver;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The hub: the group area on top (nearby groups while in no group, the members once in one), a
 * button to search for groups, and the file tabs below. It runs this phone's HTTP server while it
 * lives, downloads the files peers offer ("adddownload") and posts the nearby groups
 * ("groupChange").
 */
public class MainActivity extends AppCompatActivity {
    /** Result code SearchNeiborActivity ends with once it has joined a group. */
    public static final int RESULT_GROUP_JOINED = 256;
    private static final int REQUEST_SEARCH = 1;

    /** Set when SearchNeiborActivity joined a group. */
    public static boolean groupJoined = false;
    /** Set when GroupListFragment connected to a group. */
    public static boolean hasConnectedWifi = false;

    private FileManangerFragment fileManangerFragment;
    /** Whether the group area shows the members (true) or the nearby groups; null before the first. */
    private Boolean showingMembers;
    private HttpRequestHandler httpServer;

    private Observable<String> connectedWifiEvent;
    private Observable<String> addDownloadEvent;
    private Observable<NetworkInfo.DetailedState> wifiStateEvent;
    private Subscription groupScanSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fileManangerFragment = (FileManangerFragment) fragmentManager.findFragmentById(R.id.file_container);
        if (fileManangerFragment == null) {
            fileManangerFragment = new FileManangerFragment();
            fragmentManager.beginTransaction().add(R.id.file_container, fileManangerFragment).commit();
        }
        showGroupArea();

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, SearchNeiborActivity.class), REQUEST_SEARCH);
            }
        });

        IpProvider.getInstance(); // made on the main thread: its handler needs a Looper, the server's threads have none
        try {
            httpServer = new HttpRequestHandler(this);
        } catch (IOException e) {
            AppLogger.error("http server not started: " + e);
        }

        subscribeEvents();
        observeNearbyGroups();
        new UpdateChecker().checkUpdate(this);
    }

    private void subscribeEvents() {
        // Posted by the join screens when this phone is already on the tapped group.
        connectedWifiEvent = EventBus.getInstance().observe("connectedWifiClick", String.class);
        connectedWifiEvent.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                showGroupArea();
            }
        });

        // A join from the nearby-groups list sets hasConnectedWifi; the CONNECTED state ends it.
        wifiStateEvent = EventBus.getInstance().observe(WiFiReceivers.class.getName(), NetworkInfo.DetailedState.class);
        wifiStateEvent.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NetworkInfo.DetailedState>() {
            @Override
            public void call(NetworkInfo.DetailedState state) {
                if (state == NetworkInfo.DetailedState.CONNECTED && hasConnectedWifi) {
                    AnimLoadingDialogFragment.dismissCurrent();
                    showGroupArea();
                }
            }
        });

        // Posted by the server's getFile request, on the server's thread.
        addDownloadEvent = EventBus.getInstance().observe("adddownload", String.class);
        addDownloadEvent.subscribe(new Action1<String>() {
            @Override
            public void call(String fileUrl) {
                startDownloads(fileUrl);
            }
        });
    }

    /**
     * Starts one FileDownloadThread per URL of the offered list. Each file goes to
     * downloadDir/&lt;extension&gt;/&lt;name&gt;, the folder HttpRequestHandler made for it.
     */
    private void startDownloads(String fileUrl) {
        try {
            JSONArray urls = new JSONArray(fileUrl.substring(fileUrl.indexOf("[")));
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.getString(i);
                if (!url.contains("://")) {
                    // Still in the percent-encoded form ShareManager.buildDownloadUrl gives.
                    url = URLDecoder.decode(url, "UTF-8");
                }
                int queryAt = url.indexOf("filePath=");
                String filePath = url.substring(queryAt + "filePath=".length());
                String fileName = FileUtils.getFileName(filePath);
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                // The server decodes the query, then HttpRequestHandler decodes filePath once more:
                // encoded twice, names with "+" or "%" stay whole.
                URL downloadUrl = new URL(url.substring(0, queryAt) + "filePath="
                        + URLEncoder.encode(URLEncoder.encode(filePath, "UTF-8"), "UTF-8"));
                new FileDownloadThread(downloadUrl, AvatarResources.downloadDir + extension + "/" + fileName).start();
            }
        } catch (Exception e) {
            AppLogger.error("bad download list: " + fileUrl);
        }
    }

    /**
     * Posts the scanned groups (the entries with a password) on "groupChange" for GroupListFragment.
     */
    private void observeNearbyGroups() {
        groupScanSubscription = new WifiConnectivityObserver().observeWifiScans(this)
                .subscribe(new Subscriber<List<LocalPWD>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error("wifi scan failed: " + e);
                    }

                    @Override
                    public void onNext(List<LocalPWD> networks) {
                        List<LocalPWD> groups = new ArrayList<>();
                        for (LocalPWD network : networks) {
                            if (!TextUtils.isEmpty(network.password)) {
                                groups.add(network);
                            }
                        }
                        EventBus.getInstance().post("groupChange", groups);
                    }
                });
    }

    private boolean isInGroup() {
        return groupJoined || hasConnectedWifi || new WifiApManager(this).isHotspotEnabled();
    }

    /**
     * Shows the members while this phone is in a group (or holds one), else the nearby groups.
     * The shown fragment is only replaced when that changes.
     */
    private void showGroupArea() {
        showGroupArea(isInGroup());
    }

    private void showGroupArea(boolean inGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (showingMembers == null) {
            // After a recreation the restored fragment tells what is shown.
            Fragment shown = fragmentManager.findFragmentById(R.id.group_container);
            if (shown != null) {
                showingMembers = shown instanceof GroupMemberListFragment;
            }
        }
        if (showingMembers != null && showingMembers == inGroup) {
            return;
        }
        showingMembers = inGroup;
        Fragment area = inGroup ? new GroupMemberListFragment() : new GroupListFragment();
        fragmentManager.beginTransaction().replace(R.id.group_container, area).commitAllowingStateLoss();
    }

    /**
     * Called by GroupMemberListFragment once the hotspot is off or the group's Wi-Fi is left.
     */
    public void onGroupClosed() {
        groupJoined = false;
        hasConnectedWifi = false;
        showGroupArea(false);
    }

    public FileManangerFragment getFileManangerFragment() {
        return fileManangerFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_GROUP_JOINED) {
            groupJoined = true;
            showGroupArea();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onActivityResume(this);
        showGroupArea();
    }

    @Override
    protected void onPause() {
        StatisticsManager.getInstance().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupScanSubscription != null) {
            groupScanSubscription.unsubscribe();
        }
        EventBus.getInstance().unregister("connectedWifiClick", connectedWifiEvent);
        EventBus.getInstance().unregister(WiFiReceivers.class.getName(), wifiStateEvent);
        EventBus.getInstance().unregister("adddownload", addDownloadEvent);
        if (httpServer != null) {
            httpServer.stop();
        }
    }
}
