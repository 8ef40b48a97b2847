/*
 * Binds each member of the current group to an item_group_member row. The avatar text goes through
 * GroupListAdapter.avatarResource, so it maps and falls back to avatar 7 the same way the group
 * list does, and the name is shown as given. setMembers swaps in the caller's list, and a tap
 * passes the row view and its member to the listener.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shandao.www.sharefly.activity.R;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.model.ServerPeopleInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the group this phone is in, each as avatar and name. A tap goes to the listener.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, ServerPeopleInfo memberInfo);
    }

    private Context context;
    private List<ServerPeopleInfo> members = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list; notify the adapter afterwards.
     */
    public void setMembers(List<ServerPeopleInfo> members) {
        // Held by reference; getItemCount and binding read this list directly.
        this.members = members;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_member, parent, false);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        final ServerPeopleInfo member = members.get(position);
        // Placeholder avatar 7 shows until Glide has loaded the member's avatar.
        Glide.with(context).load(GroupListAdapter.avatarResource(member.avatar))
                .placeholder(AvatarResources.avatars[7]).dontAnimate().into(holder.avatar);
        // Unlike the group list, there is no fallback text: an empty name gives an empty label.
        holder.nameText.setText(member.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time; taps made before a listener is set are dropped.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, member);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameText;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_member_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_member_name);
        }
    }
}
