/*
 * Binds each scanned group to an item_group row. The avatar index text is turned into a drawable
 * id by avatarResource and loaded with Glide, and the label falls back from nickname to SSID.
 * setGroups replaces the whole list, and a tap hands the row view and its group to the listener
 * set on the adapter.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shandao.www.sharefly.activity.R;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.model.LocalPWD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby groups, each as its owner's avatar and nickname (the SSID when it has none). A tap
 * goes to the listener.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, LocalPWD groupInfo);
    }

    private Context context;
    private List<LocalPWD> groups = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public GroupListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list; notify the adapter afterwards.
     */
    public void setGroups(List<LocalPWD> groups) {
        // The reference is kept as is, so later changes to the caller's list show on the next
        // bind.
        this.groups = groups;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final LocalPWD group = groups.get(position);
        // Glide shows avatar 7 while the real one loads; dontAnimate sets the final image without
        // a fade.
        Glide.with(context).load(avatarResource(group.avatarIndex))
                .placeholder(AvatarResources.avatars[7]).dontAnimate().into(holder.avatar);
        holder.nameText.setText(TextUtils.isEmpty(group.nickname) ? group.ssid : group.nickname);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // gets the tap; with none set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, group);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * The avatar drawable of an index text; an empty, non-numeric or unknown index gives avatar 7.
     */
    static int avatarResource(String index) {
        // The three-character cap keeps parseInt inside int range: "12" goes on to the lookup,
        // while "1234", "a1", "" and null all give avatar 7.
        if (TextUtils.isEmpty(index) || index.length() > 3 || !TextUtils.isDigitsOnly(index)) {
            return AvatarResources.avatars[7];
        }
        int i = Integer.parseInt(index);
        // An index past the array's end also gives avatar 7, so an index such as "999" can never
        // index outside the array.
        return AvatarResources.avatars[i < AvatarResources.avatars.length ? i : 7];
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameText;

        GroupViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_group_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_group_name);
        }
    }
}
