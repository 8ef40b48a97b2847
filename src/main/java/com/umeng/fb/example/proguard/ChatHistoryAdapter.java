/*
 * Renders chat history in a ListView, one row per ChatMessage, showing the peer, a file-type icon,
 * size, progress and status, and an open button once a transfer is complete. Contacts from
 * ChatDatabase are cached in contactMap by ip, so each row can show the name and avatar for its
 * toIp, falling back to the raw ip. Rows read the list in reverse order and use one of two layouts
 * chosen by the message's direct field. Redraws and scrolling go through the inner Handler, so
 * refresh requests run on the thread that built the adapter, and repeated requests collapse while
 * one is pending.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shandao.www.sharefly.activity.R;
import com.braterix.www.common.AvatarResources;
import com.braterix.www.sharefly.fragment.CategoryFragment;
import com.braterix.www.sharefly.model.ChatMessage;
import com.braterix.www.sharefly.model.Contact;
import com.braterix.www.sharefly.utils.IntentFactory;
import com.braterix.www.sharefly.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHistoryAdapter extends BaseAdapter implements View.OnClickListener {


    private List<ChatMessage> messages;
    private Context context;

    /**
     * Keyed by contact ip; contacts with an empty ip are skipped because rows are matched by toIp.
     */
    private Map<String, Contact> contactMap = new HashMap<>();

    public ChatHistoryAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
        // Runs synchronously on the calling thread, so construction costs one full Contact query.
        List<Contact> all = ChatDatabase.getInstance().queryAll(Contact.class);
        for (Contact contact : all) {
            if (!TextUtils.isEmpty(contact.ip)) {
                contactMap.put(contact.ip, contact);
            }
        }
    }

    public void refresh() {
        // Skips sending when a refresh is already queued, so a burst of calls produces a single
        // notifyDataSetChanged.
        if (!this.handler.hasMessages(0)) {
            this.handler.sendMessage(this.handler.obtainMessage(0));
        }
    }

    /**
     * Swaps the list without notifying the view, so a refresh must follow.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        // firstLoad is static, so this check runs once for all adapter instances together, until
        // something sets firstLoad back to true.
        if (firstLoad) {
            firstLoad = false;
            // An empty list, or a first message whose toIp has no cached contact, triggers a full
            // rebuild of the map from the database.
            Contact contact = messages.isEmpty() ? null : this.contactMap.get(messages.get(0).toIp);
            if (contact == null) {
                contactMap.clear();
                List<Contact> all = ChatDatabase.getInstance().queryAll(Contact.class);
                for (Contact cts : all) {
                    if (!TextUtils.isEmpty(cts.ip)) {
                        contactMap.put(cts.ip, cts);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so ListView only hands getView a
        // recycled view of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int pos;
        if (getCount() > 0) {
            // Positions are mirrored: with 5 messages, row 0 shows messages.get(4) and row 4 shows
            // messages.get(0).
            pos = getCount() - position - 1;
        } else {
            pos = position;
        }
        // direct 1 selects type 0, the item_history_receive layout; any other value selects type
        // 1, item_history_send.
        return messages.get(pos).direct == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos;
        if (getCount() > 0) {
            pos = getCount() - position - 1;
        } else {
            pos = position;
        }

        // Default avatar index, used when there is no contact or its avatar is empty.
        String avatar = "7";

        int viewType = messages.get(pos).direct == 1 ? 0 : 1;
        final ChatMessage chatMessage = messages.get(pos);
        Contact contact = this.contactMap.get(chatMessage.toIp);
        if (contact != null) {
            avatar = contact.avatar;
        }
        if (TextUtils.isEmpty(avatar)) {
            avatar = "7";
        }
        String contactName;
        if(contact!= null){
            contactName = contact.name;
        }else{
            // Without a stored contact, the peer's ip is shown in place of a name.
            contactName = chatMessage.toIp;
        }
        ChatViewHolder chatViewHolder;
        if (viewType == 0) { //我接受别人的
            if (convertView == null) {
                chatViewHolder = new ChatViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_receive, parent, false);
                chatViewHolder.header = (ImageView) convertView.findViewById(R.id.img_history_header);
                chatViewHolder.icon = (ImageView) convertView.findViewById(R.id.img_history_icon);
                chatViewHolder.nameText = (TextView) convertView.findViewById(R.id.text_history_name);
                chatViewHolder.fileNameText = (TextView) convertView.findViewById(R.id.text_history_file_name);
                chatViewHolder.fileSizeText = (TextView) convertView.findViewById(R.id.text_history_file_size);
                chatViewHolder.timeText = (TextView) convertView.findViewById(R.id.text_history_time);
                chatViewHolder.failedText = (TextView) convertView.findViewById(R.id.failed_text);
                chatViewHolder.openButton = (Button) convertView.findViewById(R.id.btn_history_open);
                chatViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_transfile_process);
                // The holder is kept as the view's tag, so recycled views skip the findViewById
                // calls.
                convertView.setTag(chatViewHolder);
            } else {
                chatViewHolder = (ChatViewHolder) convertView.getTag();
            }
            if (TextUtils.isEmpty(avatar)) {
                Glide.with(context).load(AvatarResources.avatars[7]).into(chatViewHolder.icon);
            } else {
                // own avatar index from the preferences
                int index = Integer.parseInt((String) PreferenceUtils.getPreference(context, "headerurl", "7"));
                // The placeholder shows avatar 7 until the chosen avatar has loaded.
                Glide.with(context).load(AvatarResources.avatars[index]).placeholder(AvatarResources.avatars[7]).into(chatViewHolder.icon);
            }
            // Takes the text after the last dot, lowercased: "Photo.JPG" gives "jpg". With no dot,
            // lastIndexOf returns -1, so the whole name is used.
            String suffix = chatMessage.fileName.substring((chatMessage.fileName.lastIndexOf(".") + 1)).toLowerCase();
            Integer resId = AvatarResources.fileIcons.get(suffix);
            // Extensions missing from fileIcons fall back to a generic icon.
            if (resId == null) {
                Glide.with(context).load(com.braterix.filemanager.R.drawable.icon).into(chatViewHolder.header);
            } else {
                Glide.with(context).load(resId).into(chatViewHolder.header);
            }

            // The peer name is wrapped in a font tag and rendered with Html.fromHtml, so only the
            // name appears in that color.
            String name = context.getString(R.string.send_to) + "<font color='#7075ff'>" + contactName + "</font>";
            chatViewHolder.nameText.setText(Html.fromHtml(name));
            chatViewHolder.fileNameText.setText(chatMessage.fileName);

            // Shows the total size, then the bytes done, derived from the percentage: fileSize
            // 2048 at progress 50 gives 1024 for the second part.
            String total = Formatter.formatFileSize(context, chatMessage.fileSize) + "/" + Formatter.formatFileSize(context, chatMessage.progress * chatMessage.fileSize / 100);
            chatViewHolder.fileSizeText.setText(total);

            chatViewHolder.progressBar.setProgress(chatMessage.progress);
            // The bar is hidden only when progress is exactly 100.
            chatViewHolder.progressBar.setVisibility(chatMessage.progress == 100 ?  View.GONE: View.VISIBLE);
            chatViewHolder.timeText.setText(DateFormatter.formatTime(chatMessage.getTime()));
            // Status 1 means failed: the failure text replaces the open button whatever the
            // progress.
            if (chatMessage.status == 1) {
                chatViewHolder.openButton.setVisibility(View.GONE);
                chatViewHolder.failedText.setVisibility(View.VISIBLE);
            } else {
                chatViewHolder.failedText.setVisibility(View.GONE);
                if (chatMessage.progress == 100) {
                    chatViewHolder.openButton.setVisibility(View.VISIBLE);
                } else {
                    chatViewHolder.openButton.setVisibility(View.GONE);
                }
            }

        }
        else {
            if (convertView == null) {
                chatViewHolder = new ChatViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_send, parent, false);
                chatViewHolder.header = (ImageView) convertView.findViewById(R.id.img_history_header);
                chatViewHolder.icon = (ImageView) convertView.findViewById(R.id.img_history_icon);
                chatViewHolder.nameText = (TextView) convertView.findViewById(R.id.text_history_name);
                chatViewHolder.fileNameText = (TextView) convertView.findViewById(R.id.text_history_file_name);
                chatViewHolder.fileSizeText = (TextView) convertView.findViewById(R.id.text_history_file_size);
                chatViewHolder.timeText = (TextView) convertView.findViewById(R.id.text_history_time);
                chatViewHolder.failedText = (TextView) convertView.findViewById(R.id.failed_text);
                chatViewHolder.openButton = (Button) convertView.findViewById(R.id.btn_history_open);
                chatViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_transfile_process);
                convertView.setTag(chatViewHolder);
            } else {
                chatViewHolder = (ChatViewHolder) convertView.getTag();
            }

            if (TextUtils.isEmpty(avatar)) {
                Glide.with(context).load(AvatarResources.avatars[7]).into(chatViewHolder.icon);
            } else {

                // This layout uses the contact's own avatar index, parsed from its string; for
                // example, "3" loads AvatarResources.avatars[3].
                Glide.with(context).load(AvatarResources.avatars[Integer.parseInt(avatar)]).placeholder(AvatarResources.avatars[7]).into(chatViewHolder.icon);
            }
            String suffix = chatMessage.fileName.substring((chatMessage.fileName.lastIndexOf(".") + 1)).toLowerCase();
            Integer resId = AvatarResources.fileIcons.get(suffix);
            if (resId == null) {
                Glide.with(context).load(com.braterix.filemanager.R.drawable.icon).into(chatViewHolder.header);
            } else {


                Glide.with(context).load(resId).into(chatViewHolder.header);
            }

            String name = context.getString(R.string.receive_from) + "<font color='#7075ff'>" + contactName + "</font>";
            chatViewHolder.nameText.setText(Html.fromHtml(name));
            chatViewHolder.fileNameText.setText(chatMessage.fileName);


            String total = Formatter.formatFileSize(context, chatMessage.fileSize) + "/" + Formatter.formatFileSize(context, chatMessage.progress * chatMessage.fileSize / 100);
            chatViewHolder.fileSizeText.setText(total);

            chatViewHolder.progressBar.setProgress(chatMessage.progress);
            chatViewHolder.progressBar.setVisibility(chatMessage.progress == 100 ? View.GONE : View.VISIBLE);
            chatViewHolder.timeText.setText(DateFormatter.formatTime(chatMessage.getTime()));

        }

        // The message travels on the button's tag, so the single shared onClick can tell which
        // file to open.
        chatViewHolder.openButton.setTag(chatMessage);
        // Applies to both layouts; for type 1 rows this is the only place the failed and open
        // states are set.
        if (chatMessage.status == 1) {
            chatViewHolder.openButton.setVisibility(View.GONE);
            chatViewHolder.failedText.setVisibility(View.VISIBLE);
        } else {
            chatViewHolder.failedText.setVisibility(View.GONE);
            if (chatMessage.progress == 100) {
                chatViewHolder.openButton.setVisibility(View.VISIBLE);
            } else {
                chatViewHolder.openButton.setVisibility(View.GONE);
            }
        }
        // The adapter itself is the listener for every row; see onClick.
        chatViewHolder.openButton.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        ChatMessage message = (ChatMessage) v.getTag();
        // Opens the file only when a path was recorded; a view without a ChatMessage tag is
        // ignored.
        if (message!=null && !TextUtils.isEmpty(message.getFilePath())) {
            context.startActivity(IntentFactory.getOpenFileIntent(message.getFilePath()));
        }
    }

    /**
     * Public and static, so it is shared by every adapter and can be reset from outside to repeat
     * the contact check in setMessages.
     */
    public static boolean firstLoad = true;

    /**
     * Bound to the looper of the thread that constructs the adapter, so notifyDataSetChanged and
     * the list scrolls run there. Scrolling goes through the static CategoryFragment.listView,
     * which must already be set when a message with what 1 or 2 arrives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // refresh
                    notifyChanged();
                    break;

                case 1: // scroll to the last item
                    // Skipped for an empty list, where size() - 1 would be -1.
                    if (messages.size() > 0) {
                        CategoryFragment.listView.setSelection(messages.size() - 1);
                    }
                    break;

                case 2: // scroll to the given position
                    int position = msg.arg1;
                    CategoryFragment.listView.setSelection(position);
                    break;
            }
        }

        private void notifyChanged() {
            notifyDataSetChanged();
        }
    };


    /**
     * Both layouts use the same view ids, so one holder type serves either row type.
     */
    static class ChatViewHolder {
        ImageView header;
        ImageView icon;
        TextView nameText;
        TextView fileNameText;
        TextView fileSizeText;
        TextView timeText;
        TextView failedText;
        Button openButton;
        ProgressBar progressBar;
    }
}
