/*
 * Shows a horizontal list of groups (LocalPWD entries) supplied by the "groupChange" channel of
 * the app's EventBus, and joins a group's Wi-Fi network when its item is tapped. A tap first
 * checks by SSID whether the phone is already on that network. If it is not, the tap shows the
 * loading dialog and asks IpProvider to connect, and a successful result sets
 * MainActivity.hasConnectedWifi. The channel subscription opens in onCreateView through initList
 * and is released in onDestroyView.
 */
package com.braterix.www.sharefly.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.GroupListAdapter;
import com.umeng.fb.example.proguard.IpProvider;
import com.braterix.wifi.WifiUtils;
import com.braterix.www.sharefly.dependency.wificonnect.WifiConfigUtils;
import com.braterix.www.sharefly.activity.MainActivity;
import com.braterix.www.sharefly.base.BaseFragment;
import com.braterix.www.sharefly.model.LocalPWD;
import com.braterix.www.sharefly.utils.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GroupListFragment extends BaseFragment {
    @Bind(R.id.grouplist)
    RecyclerView grouplist;
    private GroupListAdapter groupAdapter;
    private List<LocalPWD> groups = new ArrayList<>();

    /**
     * Static, so it is shared by every instance; it is set to true on each item tap, and nothing
     * in this class sets it back to false.
     */
    public static boolean hasClickedGroup = false;

    @Override
    protected void onLazyLoad() {

    }

    //判断是否已连接此WIFI
    private boolean isConnectedTo(LocalPWD pwd) {
        // Returns true only when Wi-Fi is enabled, the Wi-Fi network is connected, and the current
        // SSID without its surrounding quotes equals pwd.ssid. A match also sets
        // MainActivity.hasConnectedWifi and posts "connectedWifiClick", so this check has side
        // effects.
        WifiManager wifiManager;
        wifiManager = WifiUtils.getWifiManager(getContext());
        boolean isConnectedTo = false;
        if (wifiManager.isWifiEnabled()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo.isConnected()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // getSSID wraps a UTF-8 name in double quotes, so an SSID reported as "Room1" with
                // quotes becomes Room1 and can then match a group whose ssid is Room1.
                String currentWifiName = WifiConfigUtils.removeDoubleQuotes(wifiInfo.getSSID());
                // pwd.ssid must be non-null, because equals is called on it.
                if (!pwd.ssid.equals(currentWifiName)) {
                    isConnectedTo = false;
                } else {
                    isConnectedTo = true;
                    MainActivity.hasConnectedWifi = true;
                    EventBus.getInstance().post("connectedWifiClick", "");
                }
            }
        }
        return isConnectedTo;

    }

    private void initList() {
        // The list content arrives only through groupChange events, which subscribeGroupChanges
        // routes into this adapter.
        groupAdapter = new GroupListAdapter(getActivity());
        grouplist.setAdapter(groupAdapter);
        subscribeGroupChanges();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        grouplist.setLayoutManager(linearLayoutManager);
        groupAdapter.setOnItemClickListener(new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, LocalPWD groupInfo) {
                hasClickedGroup = true;
                if (isConnectedTo(groupInfo)) {
                    //已连接
                } else {
                    //连接
                    showLoadingDialog();
                    IpProvider.getInstance().connectWithCallback(groupInfo, new IpProvider.ConnectListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onConnecting(String wifiName) {

                        }

                        /**
                         * 连接结果
                         *
                         * @param success 是否连接成功
                         */
                        @Override
                        public void onResult(boolean success) {
                            // Only a successful result is acted on, by setting the shared flag;
                            // onSuccess, onConnecting and onFailure do nothing.
                            if (success) {
                                MainActivity.hasConnectedWifi = true;
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }

            }
        });
    }

    /**
     * Any dialog still registered under the same tag is removed in the same transaction that shows
     * the new one, so repeated taps leave a single loading dialog.
     */
    private void showLoadingDialog() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragmentpre = getFragmentManager().findFragmentByTag("tag_loading_diadog");
        if (fragmentpre != null) {
            fragmentTransaction.remove(fragmentpre);
        }
        AnimLoadingDialogFragment.newInstance(1).show(fragmentTransaction, "tag_loading_diadog");
    }

    private Observable<List> groupObservable;

    private void subscribeGroupChanges() {
        // The Observable is kept so that onDestroyView can unregister this exact instance from the
        // same channel; each event's list replaces the adapter's content.
        groupObservable = EventBus.getInstance().observe("groupChange", List.class);
        // observeOn makes the adapter updates run on the main thread, whichever thread posted the
        // event.
        groupObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object objects) {
                onGroupsChanged((List) objects);
            }

            public void onGroupsChanged(List groups) {
                groupAdapter.setGroups(groups);
                groupAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.view_area_group, container, false);
        ButterKnife.bind(this, rootview);
        // initList needs the bound grouplist, so it must run after ButterKnife.bind.
        initList();
        return rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Uses the same channel name and stored Observable as the subscribe call, so events stop
        // reaching an adapter whose view is gone.
        EventBus.getInstance().unregister("groupChange", groupObservable);
    }

}
