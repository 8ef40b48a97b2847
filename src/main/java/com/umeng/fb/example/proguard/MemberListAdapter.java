/*
 * Shows a checkable list of peers, each with an avatar and a name. Selection lives in the shared
 * static SelectionState.selectedIds, keyed by peer ip rather than held in the views, so it
 * survives view recycling and is visible to other code. setMembers must be called before the list
 * is drawn, since getCount reads members directly; it also drops this device's own entry from the
 * given list.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shandao.www.sharefly.activity.R;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.application.APP;
import com.braterix.www.sharefly.model.ServerPeopleInfo;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {

    private List<ServerPeopleInfo> members;
    private boolean selectAll = false;

    private WifiApManager wifiApManager;
    private    IpAddressHelper ipInfo = new IpAddressHelper(APP.getInstance());
    private Context context;

    public MemberListAdapter(Context context) {
        wifiApManager = new WifiApManager(context);
        this.context = context;
    }

    public void setMembers(List<ServerPeopleInfo> members) {
        // The caller's list is kept and changed in place, not copied.
        this.members = members;
        if (this.members.size() >= 1) {
            // Without an active hotspot, the device's own entry is found by matching the local ip;
            // with the hotspot on, the entry at index 0 is removed instead.
            if (!wifiApManager.isHotspotEnabled()) {
                for (ServerPeopleInfo people : members) {
                    Log.e("=>yc-update", "name:" + people.getName() + " ip:" + people.getIp() + " currentIp:" + ipInfo.getLocalIp() + " mainIp:" + ipInfo.getSubnet());
                    if (people.ip.equals(ipInfo.getLocalIp())) {
                        // Stopping right after remove avoids continuing a for-each over a list
                        // that has just changed, which would throw
                        // ConcurrentModificationException.
                        this.members.remove(people);
                        break;
                    }
                }
            } else {
                this.members.remove(0);
            }
        }
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        // Selecting all adds every listed ip; clearing empties the whole shared set, including ips
        // not in this list.
        if (this.selectAll) {
            for (ServerPeopleInfo people : this.members) {
                SelectionState.selectedIds.add(people.ip);
            }
        }else {
            SelectionState.selectedIds.clear();
        }
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MemberViewHolder holder ;
        if (convertView == null) {
            holder = new MemberViewHolder();
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_list,null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.civ_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        final ServerPeopleInfo people = this.members.get(position);
        String avatar = people.avatar;
        if (TextUtils.isEmpty(avatar)) {
            Glide.with(context).load(AvatarResources.avatars[7]).into(holder.avatar);
        } else {
            // The avatar string is an index into AvatarResources.avatars; avatar 7 shows while
            // loading and when the string is empty.
            Glide.with(context).load(AvatarResources.avatars[Integer.parseInt(avatar)]).placeholder(AvatarResources.avatars[7]).into(holder.avatar);
        }

        holder.nameText.setText(people.name);

        // A new listener is set on every bind so it captures this row's holder and person; a tap
        // toggles both the checkbox and the ip in selectedIds.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(true);
                    if(!SelectionState.selectedIds.contains(people.ip)){
                        SelectionState.selectedIds.add(people.ip);
                    }
                }else {
                    holder.checkBox.setChecked(false);
                    if(SelectionState.selectedIds.contains(people.ip)){
                        SelectionState.selectedIds.remove(people.ip);
                    }
                }
            }
        });


        // Order matters: every recycled checkbox is first reset, then selectedIds can only turn it
        // on.
        holder.checkBox.setChecked(false);

        if (SelectionState.selectedIds.contains(people.ip)) {
            holder.checkBox.setChecked(true);
        }
        return convertView;
    }

    /**
     * Cached child views, stored as the row's tag.
     */
    class MemberViewHolder {
        ImageView avatar;
        TextView nameText;
        CheckBox checkBox;
    }
}
