/*
 * Runs the screen where a user looks for nearby groups over Wi-Fi and joins one or starts a new
 * one. onCreate binds views and starts a scan stream. The results are filtered to entries with a
 * password and drawn as heads in rtvNeibor. Tapping a head finishes at once if the device is
 * already on that network. Otherwise it starts a connection, shows a joining dialog with a
 * spinning ring, and waits for a CONNECTED state from the event bus, then returns the chosen group
 * as the result. The create and next-step buttons both open CreateGroupActivity, and
 * clickSuppressed is raised for a few seconds on these exits.
 */
package com.braterix.www.sharefly.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.IpProvider;
import com.umeng.fb.example.proguard.StatisticsManager;
import com.braterix.wifi.WifiUtils;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.model.LocalPWD;
import com.braterix.www.sharefly.model.WifiConnector;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.EventBus;
import com.braterix.www.sharefly.utils.SystemSettings;
import com.braterix.www.sharefly.utils.WiFiReceivers;
import com.braterix.www.sharefly.utils.WifiConnectivityObserver;
import com.braterix.www.sharefly.view.RandomHeadView;
import com.braterix.www.sharefly.view.TransferProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchNeiborActivity extends Activity implements WifiConnector.ConnectCallback {
    @Bind(R.id.rtv_neibor)
    RandomHeadView rtvNeibor;
    @Bind(R.id.rl_search_plate)
    RelativeLayout rlSearchPlate;
    @Bind(R.id.tpv_progress)
    TransferProgressView tpvProgress;
    @Bind(R.id.civ_icon)
    CircleImageView civIcon;
    @Bind(R.id.tv_create_state)
    TextView tvCreateState;
    @Bind(R.id.dialog)
    RelativeLayout dialog;
    @Bind(R.id.btn_create_group)
    Button btnCreateGroup;
    @Bind(R.id.btn_invite_friends)
    Button btnInviteFriends;
    @Bind(R.id.nextstep)
    TextView nextstep;
    @Bind(R.id.tv_tip_title)
    TextView tvTipTitle;

    private WifiConnectivityObserver connectivityObserver;

    /**
     * Size of the last list drawn. showNeighbors redraws only when a new non-empty list has a
     * different size.
     */
    private int neighborCount = 0;
    /**
     * Static, so a single pending reset of clickSuppressed is shared by every instance of this
     * activity.
     */
    static Handler delayHandler;
    public static boolean clickSuppressed = false;

    private Subscription neighborSubscription;

    /**
     * Does nothing when startSearch never assigned a subscription.
     */
    private void releaseSubscription() {
        if (neighborSubscription != null) {
            neighborSubscription.unsubscribe();
        }
    }

    // Raises clickSuppressed and clears it again after the given delay
    private void suppressClicksFor(long millis) {
        // Each call drops the pending reset and posts its own, so the latest call decides. For
        // example, a 6000 ms call at t=0 followed by a 4000 ms call at t=5 s clears the flag at 9
        // s.
        clickSuppressed = true;
        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickSuppressed = false;
            }
        }, millis);
    }


    /**
     * Pops the view in over 400 ms: X and Y scale both go 0 → 1.2 → 1.0 together, giving a slight
     * overshoot before settling. Visibility is set before start so the animation can be seen.
     */
    private void showWithBounce(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        List<Animator> animatorList = new ArrayList<Animator>();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "ScaleX", 0.0f, 1.2f, 1.0f);
        animatorList.add(scaleXAnim);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "ScaleY", 0.0f, 1.2f, 1.0f);
        animatorList.add(scaleYAnim);
        animatorSet.playTogether(animatorList);

        view.setVisibility(View.VISIBLE);

        animatorSet.start();
    }

    /**
     * Kept so the stream from an earlier tap can be unregistered before a new one, and again in
     * onDestroy.
     */
    private Observable<NetworkInfo.DetailedState> connectionState;

    private void waitForConnection(final LocalPWD localPWD) {
        // Starts the ring; progressTicker and uiHandler then keep rescheduling each other until
        // the value reaches 360.
        uiHandler.post(progressTicker);
        // Drops the previous tap's stream so only the newest group reacts to CONNECTED.
        if (connectionState != null)
            EventBus.getInstance().unregister(WiFiReceivers.class.getName(), connectionState);

        connectionState = EventBus.getInstance().observe(WiFiReceivers.class.getName(), NetworkInfo.DetailedState.class);
        // Only CONNECTED is acted on. Other states, errors and completion are ignored, so the
        // dialog stays up until CONNECTED arrives or the activity is closed.
        connectionState.subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<NetworkInfo.DetailedState>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(NetworkInfo.DetailedState detailedState) {
                if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                    AppLogger.info("加群成功");
                    MainActivity.groupJoined = true;
                    Intent intent = new Intent();
                    Bundle bundle=new Bundle();
                    // The chosen group goes back to the caller under the "groupinfo" key with
                    // RESULT_GROUP_JOINED.
                    bundle.putParcelable("groupinfo",localPWD);
                    intent.putExtras(bundle);
                    setResult(MainActivity.RESULT_GROUP_JOINED,intent);
                    suppressClicksFor(4 * 1000);
                    // Stops the ticker loop so no progress messages run after finish.
                    uiHandler.removeCallbacksAndMessages(null);
                    SearchNeiborActivity.this.finish();
                }
            }
        });
    }

    /**
     * Receives each tick's value in arg1, draws it, and posts the next tick straight away, so the
     * ring moves as fast as the main looper runs them. When the value is 360, removeCallbacks
     * cancels the tick just posted, ending the loop. Reaching 360 alone sets the text, whatever
     * the connection state.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int p = msg.arg1;
            tpvProgress.setProgress(p);
            uiHandler.post(progressTicker);
            if (p == 360) {
                tvCreateState.setText("join success");
                uiHandler.removeCallbacks(progressTicker);
            }
        }
    };

    // Advances the progress ring by 3 on every tick
    Runnable progressTicker = new Runnable() {
        // The counter lives in the runnable; a later join in the same instance starts again after
        // a full ring.
        int p = 0;

        @Override
        public void run() {
            // Wraps before adding, so values run 3, 6, … 357, 360 and then 3 again. 360 appears
            // once per lap after 120 ticks, and 0 never appears.
            p = p % 360 + 3;
            Message message = uiHandler.obtainMessage();
            message.arg1 = p;
            uiHandler.sendMessage(message);
        }
    };

    private void startSearch() {
        // Wi-Fi is switched on before the scan observer is created.
        IpProvider.getInstance().setWifiEnabled(true);
        AppLogger.info("打开wifi");
        connectivityObserver = new WifiConnectivityObserver();
        // Scans run on an io thread, and results are delivered on the main thread, where the views
        // are touched.
        neighborSubscription
                = connectivityObserver.observeWifiScans(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LocalPWD>>() {
                    @Override
                    public void call(List<LocalPWD> localPWDList) {
                        onNeighborsLoaded(localPWDList);
                    }

                    public void onNeighborsLoaded(List<LocalPWD> results) {
                        Observable.from(results)
                                .filter(new Func1<LocalPWD, Boolean>() {
                                    @Override
                                    public Boolean call(LocalPWD localPWD) {
                                        // Only entries with a non-empty password reach the screen.
                                        return !TextUtils.isEmpty(localPWD.password);
                                    }
                                }).toList()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<List<LocalPWD>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(List<LocalPWD> networks) {
                                        showNeighbors(networks);
                                    }

                                    public void showNeighbors(List<LocalPWD> networks) {
                                        // An empty list hides the heads and resets the count, so
                                        // the next non-empty scan is always drawn. Example: scans
                                        // of 3, 3, 0, 3 entries draw on the first and the fourth.
                                        if (networks.isEmpty()) {
                                            AppLogger.info("没有相关热点");
                                            rtvNeibor.setVisibility(View.GONE);
                                            neighborCount = 0;
                                        } else if (!networks.isEmpty() && networks.size() != neighborCount) {
                                            neighborCount = networks.size();
                                            rtvNeibor.setVisibility(View.VISIBLE);
                                            rtvNeibor.setNeighbors(networks);
                                            rtvNeibor.layoutNeighbors();
                                            showWithBounce(rtvNeibor);
                                        }
                                    }
                                });

                    }
                });
        // Registered once, right after the scan subscription starts.
        rtvNeibor.setOnMyClickListener(new RandomHeadView.OnMyClickListener() {
            @Override
            public void onNeighborClick(final LocalPWD localPWD) {
                StatisticsManager.getInstance().onEvent(SearchNeiborActivity.this, "clickNeibor");
                // When this returns true, isConnectedTo has already set MainActivity.groupJoined
                // and posted connectedWifiClick.
                if (!isConnectedTo(localPWD)) {
                    waitForConnection(localPWD);
                    // waitForConnection runs first, so the bus subscriber is in place before the
                    // connect attempt can produce CONNECTED.
                    IpProvider.getInstance().connectWithCallback(localPWD, new IpProvider.ConnectListener() {
                        @Override
                        public void onResult(boolean success) {

                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onConnecting(String ssid) {
                            rlSearchPlate.setVisibility(View.GONE);
                            btnCreateGroup.setVisibility(View.GONE);
                            nextstep.setVisibility(View.GONE);
                            tvTipTitle.setVisibility(View.GONE);
                            dialog.setVisibility(View.VISIBLE);
                            tvCreateState.setText(R.string.joining_group_tip);
                            // avatarIndex must hold a decimal index inside
                            // AvatarResources.avatars, or parseInt or the array access throws.
                            int headIndex = Integer.parseInt(localPWD.avatarIndex);
                            civIcon.setImageResource(AvatarResources.avatars[headIndex]);
                        }
                    });
                } else {
                    // Already on this group's network, so the screen closes without connecting
                    // again.
                    finish();

                }
            }
        });

    }

    /**
     * Matches the group's ssid against the current Wi-Fi SSID after WifiUtils.normalizeSsid. A
     * match is possible only while Wi-Fi is enabled and the Wi-Fi network reports connected. On a
     * match it also sets MainActivity.groupJoined and posts connectedWifiClick as side effects.
     */
    private boolean isConnectedTo(LocalPWD localPWD) {

        WifiManager wifiManager = WifiUtils.getWifiManager(this);
        boolean wifiOn = wifiManager.isWifiEnabled();
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiOn && networkInfo.isConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String connectedSSID = WifiUtils.normalizeSsid(wifiInfo.getSSID());
            if (localPWD.ssid.equals(connectedSSID)) {
                MainActivity.groupJoined = true;
                EventBus.getInstance().post("connectedWifiClick", "");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharewe_activity_search_neighbor);
        AppLogger.error("SearchNeiborActivityonCreate");
        ButterKnife.bind(this);
        startSearch();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.error("SearchNeiborActivityonDestroy");
        // Stops the ticker, the bus stream, the connector and the scan after unbinding. Each step
        // is guarded for the case where it never started.
        ButterKnife.unbind(this);
        uiHandler.removeCallbacksAndMessages(null);
        if (connectionState != null)
            EventBus.getInstance().unregister(WiFiReceivers.class.getName(), connectionState);
        if (wifiConnector != null) {
            if (wifiConnector.isRegistered()) {
                wifiConnector.unregister(this);
            }
        }
        releaseSubscription();
    }

    /**
     * Unregistered in onDestroy only while it reports being registered.
     */
    private WifiConnector wifiConnector = null;

    @Override
    protected void onPause() {
        StatisticsManager.getInstance().onActivityPause(this);
        super.onPause();
        AppLogger.error("SearchNeiborActivityonPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onActivityResume(this);
        AppLogger.error("SearchNeiborActivityonResume");

    }

    /**
     * Either result code counts as joined and closes the screen; any other code is ignored.
     */
    @Override
    public void onConnectResult(int result) {
        if (result == WifiConnector.RESULT_CONNECTED || result == WifiConnector.RESULT_JOINED) {
            MainActivity.groupJoined = true;
            finish();
        }
    }

    @OnClick(R.id.nextstep)
    public void click_nextSetp() {
        StatisticsManager.getInstance().onEvent(this, "nextStep");
        // Clears the stored onLineServer value before group creation opens.
        new SystemSettings(this).saveSetting("onLineServer", "");
        Intent intent = new Intent(this, CreateGroupActivity.class);
        startActivity(intent);
        // Clicks stay suppressed for 6 s here, longer than the 4 s set after a join.
        suppressClicksFor(6 * 1000);
        finish();
    }

    @OnClick(R.id.btn_create_group)
    public void createGroup() {
        StatisticsManager.getInstance().onEvent(this, "createGroup");
        SystemSettings systemSettings = new SystemSettings(this);
        AppLogger.info("穿件组清空");
        systemSettings.saveSetting("onLineServer", "");
        Intent intent = new Intent(this, CreateGroupActivity.class);
        startActivity(intent);
        suppressClicksFor(6 * 1000);
        finish();
    }
}
