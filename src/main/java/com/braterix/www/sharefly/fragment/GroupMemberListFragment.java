/*
 * Shows the members of the current group as a horizontal list, with controls to close the group,
 * start a Bluetooth share screen, or open a member-choosing dialog. The member list has three
 * sources: an asynchronous ShareManager load started in initList, the "onLineServer" setting
 * parsed in onResume, and events on the static onlineChangeSubject, each of which makes the
 * fragment read that setting again. A second static subject, memberSubject, only triggers a
 * redraw. Both subscriptions are made in onCreateView after initList creates the adapter, and both
 * are released in onDestroyView.
 */
package com.braterix.www.sharefly.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.ChatDatabase;
import com.umeng.fb.example.proguard.GroupMemberAdapter;
import com.umeng.fb.example.proguard.ShareManager;
import com.umeng.fb.example.proguard.WifiApManager;
import com.braterix.wifi.WifiUtils;
import com.braterix.www.sharefly.activity.BlueToothShareActivity;
import com.braterix.www.sharefly.activity.MainActivity;
import com.braterix.www.sharefly.base.BaseFragment;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.SystemSettings;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public class GroupMemberListFragment extends BaseFragment {
    /**
     * Holds the list last parsed from the onLineServer setting; onResume and each online-change
     * event replace it.
     */
    List<ServerPeopleInfo> serverPeopleInfos;
    /**
     * Static, so any code can post to it; the message text is only logged, and each event causes
     * the setting to be read again.
     */
    public static PublishSubject<String> onlineChangeSubject = PublishSubject.create();
    /**
     * The posted list is not read; each event only calls notifyDataSetChanged on the current
     * adapter.
     */
    public static PublishSubject<List<String>> memberSubject = PublishSubject.create();
    @Bind(R.id.grouplist)
    RecyclerView grouplist;
    private GroupMemberAdapter memberAdapter;
    private Subscription onlineSubscription, memberSubscription;

    private void subscribeOnlineChanges() {

        // Delivered on the main thread, because the handler changes the adapter.
        onlineSubscription = onlineChangeSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                updateOnlineMember((String) o);
            }

            public void updateOnlineMember(String message) {
                SystemSettings systemSettings=new SystemSettings(getActivity());
                // The handler reads the saved setting, not the event's content, so the setting
                // must be written before the event is posted for the change to appear.
                serverPeopleInfos=new ServerPeopleInfo().parseList(systemSettings.getSetting("onLineServer"));
                Log.e("-----12345","updateOnlineMember: message"+message+"serverPeopleInfos"+serverPeopleInfos);
                // An empty parse leaves the adapter's members unchanged; a non-empty one replaces
                // them and also saves them as contacts through ChatDatabase.
                if (serverPeopleInfos.size()>0){
                    Log.e("GroupMember","-2-serverPeopleInfos.size:"+serverPeopleInfos.size());
                    memberAdapter.setMembers(serverPeopleInfos);
                    ChatDatabase.getInstance().saveContacts(serverPeopleInfos);
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void subscribeMemberChanges() {

        memberSubscription = memberSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                onMembersChanged((List<String>) o);
            }

            public void onMembersChanged(List<String> members) {
                //更新成员
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initList() {
        // The adapter must exist before registerOnlineListener and the subject subscriptions,
        // because all of them write to it.
        memberAdapter = new GroupMemberAdapter(getActivity());
        grouplist.setAdapter(memberAdapter);
        registerOnlineListener();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        grouplist.setLayoutManager(linearLayoutManager);
        memberAdapter.setOnItemClickListener(new GroupMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, ServerPeopleInfo memberInfo) {
                //弹窗显示当前群成员
                showChooseMemberDialog();

            }
        });


    }

    private void registerOnlineListener() {
        // Each callback replaces the whole member list with the list it carries. It posts the
        // update through runOnUiThread, and skips the update when getActivity() is null because
        // the fragment is no longer attached.
        new ShareManager(getActivity()).loadOnlineServers(new ShareManager.ServerListCallback() {
            @Override
            public void onServersLoaded(final ArrayList<ServerPeopleInfo> serverPeoples) {
                Log.e("-----12345","==onLineServerChange: serverPeoples.size = " + serverPeoples.size()+"serverPeoples"+serverPeoples);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("GroupMember","-3-serverPeoples.size:"+serverPeoples.size());
                            memberAdapter.setMembers(serverPeoples);
                            memberAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onAllServersLoaded(final ArrayList<ServerPeopleInfo> serverPeoples) {
                Log.e("-----12345","==OnLineServerFinish: serverPeoples.size = " + serverPeoples.size());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("GroupMember","-4-serverPeoples.size:"+serverPeoples.size());
                            memberAdapter.setMembers(serverPeoples);
                            memberAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onLazyLoad() {

    }

    //点击关闭热点
    @OnClick(R.id.iv_close_hotspot)
    public void click_closeGroup() {
        //关闭热点
        WifiApManager hotspotManager = new WifiApManager(getActivity());
        // If this device runs the hotspot, the hotspot is turned off; otherwise the device's Wi-Fi
        // connection is dropped. Either way MainActivity.onGroupClosed is called, so the host
        // activity must be MainActivity or the cast fails.
        if (hotspotManager.isHotspotEnabled()) {
            hotspotManager.disableHotspot();
        } else {
            WifiManager wifiManager = WifiUtils.getWifiManager(getActivity());
            wifiManager.disconnect();
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.onGroupClosed();
    }

    /**
     * Tapping this area opens the same member chooser as tapping a list item.
     */
    @OnClick(R.id.tv_click_area)
    public void click_container() {
        showChooseMemberDialog();
    }

    @OnClick(R.id.iv_chat)
    public void click_invite() {
        startActivity(new Intent(getActivity(),BlueToothShareActivity.class));
    }

    /**
     * Any fragment already tagged tag_member_choose is removed in the transaction that shows the
     * new one, so only one chooser is left on screen.
     */
    public void showChooseMemberDialog(){
        Log.e("yc","click_chooseMember");
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragmentpre = getFragmentManager().findFragmentByTag("tag_member_choose");
        if (fragmentpre != null) {
            fragmentTransaction.remove(fragmentpre);
        }
        MemberChooseDialogFragment.newInstance(1).show(fragmentTransaction, "tag_member_choose");
    }

    /**
     * Requires onCreateView to have run, because memberAdapter is created there.
     */
    public void refreshAdapter() {
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.view_area_group_member, container, false);
        ButterKnife.bind(this, rootview);
        initList();
        // The subscriptions come after initList because their handlers use memberAdapter.
        subscribeOnlineChanges();
        subscribeMemberChanges();
        return rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // The subjects are static and outlive this view, so unsubscribing here stops them from
        // driving an adapter whose list is gone.
        onlineSubscription.unsubscribe();
        memberSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemSettings systemSettings=new SystemSettings(getActivity());
        // Reads the same source as the online-change handler, but also guards against null; a
        // missing or empty setting keeps whatever ShareManager has already loaded.
        serverPeopleInfos=new ServerPeopleInfo().parseList(systemSettings.getSetting("onLineServer"));
        Log.e("-----12345","onResume: serverPeopleInfos"+serverPeopleInfos);
        if (serverPeopleInfos!=null&&serverPeopleInfos.size()>0){
            Log.e("GroupMember","-1-serverPeopleInfos.size:"+serverPeopleInfos.size());
            memberAdapter.setMembers(serverPeopleInfos);
            memberAdapter.notifyDataSetChanged();
        }
    }
}
