/*
 * Builds the member list from the "onLineServer" setting and lets the user tick members, one at a
 * time or all at once through the select-all box. On send, it reads the picked files and the
 * ticked member ips from the shared static SelectionState. It registers each file path in
 * AvatarResources.sharedFiles and turns it into a download URL with ShareManager. It then starts
 * one thread per member to post the URL list, clears the selection in the file manager and in
 * SelectionState, and dismisses the dialog.
 */
package com.braterix.www.sharefly.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.MediaItem;
import com.umeng.fb.example.proguard.MemberListAdapter;
import com.umeng.fb.example.proguard.SelectionState;
import com.umeng.fb.example.proguard.ShareManager;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.activity.MainActivity;
import com.braterix.www.sharefly.base.BaseDialogFragment;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.SystemSettings;

import org.json.JSONArray;

/**
 * Lists the group's members (the "onLineServer" setting) to tick, and sends them the picked files:
 * each file is offered by this phone's server and every ticked member gets the list of download
 * URLs.
 */
public class MemberChooseDialogFragment extends BaseDialogFragment {
    private MemberListAdapter memberAdapter;

    /**
     * Stores the style under the "style" argument key, like AnimLoadingDialogFragment.
     */
    public static MemberChooseDialogFragment newInstance(int style) {
        MemberChooseDialogFragment dialogFragment = new MemberChooseDialogFragment();
        Bundle args = new Bundle();
        args.putInt("style", style);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_member_choose, container, false);
        ListView memberList = (ListView) view.findViewById(R.id.lv_member);
        memberAdapter = new MemberListAdapter(getActivity());
        // parseList gives an empty list when the setting is missing or is not a JSON array, so the
        // dialog then opens with no members instead of failing.
        memberAdapter.setMembers(new ServerPeopleInfo().parseList(new SystemSettings(getActivity()).getSetting("onLineServer")));
        memberList.setAdapter(memberAdapter);

        CheckBox selectAll = (CheckBox) view.findViewById(R.id.cb_select_all);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The adapter only changes its state, so notifyDataSetChanged is needed to redraw
                // every row's tick.
                memberAdapter.setSelectAll(isChecked);
                memberAdapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFiles();
            }
        });
        return view;
    }

    private void sendFiles() {
        final ShareManager shareManager = new ShareManager(getActivity());
        final JSONArray downloadUrls = new JSONArray();
        // Each path is stored as both key and value. The one downloadUrls array is built once and
        // the same instance goes to every member.
        for (MediaItem item : SelectionState.chatList) {
            AvatarResources.sharedFiles.put(item.getPath(), item.getPath());
            downloadUrls.put(shareManager.buildDownloadUrl(item.getPath()));
        }
        // Each member gets its own thread, so a slow or unreachable member does not hold up the
        // others. The result of sendFile is not checked here.
        for (final String ip : SelectionState.selectedIds) {
            // sendFile blocks on the HTTP request.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareManager.sendFile(ip, downloadUrls);
                }
            }).start();
        }

        // The file manager's ticks are only cleared when the host is MainActivity and it already
        // holds that fragment; otherwise they stay as they were.
        if (getActivity() instanceof MainActivity) {
            FileManangerFragment fileManangerFragment = ((MainActivity) getActivity()).getFileManangerFragment();
            if (fileManangerFragment != null) {
                fileManangerFragment.clearSelection();
            }
        }
        // The threads already hold their ip and the built URL array, so clearing the shared lists
        // here does not change what they send; the next dialog starts with an empty selection.
        SelectionState.chatList.clear();
        SelectionState.selectedIds.clear();
        dismiss();
    }
}
