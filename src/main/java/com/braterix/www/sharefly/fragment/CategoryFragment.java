package com.braterix.www.sharefly.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.ChatDatabase;
import com.umeng.fb.example.proguard.ChatHistoryAdapter;
import com.braterix.www.sharefly.base.BaseFragment;
import com.braterix.www.sharefly.model.ChatMessage;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The first page: the transfer history. Every "upload" progress post (from FileDownloadThread or
 * the server) saves or updates its ChatMessage by msgId and refreshes the list.
 */
public class CategoryFragment extends BaseFragment {
    /** The history list; ChatHistoryAdapter scrolls it. */
    public static ListView listView;

    private ChatHistoryAdapter historyAdapter;
    private Observable<String> uploadEvent;
    private Subscription uploadSubscription;

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        listView = (ListView) rootView.findViewById(R.id.history_list);
        historyAdapter = new ChatHistoryAdapter(getActivity(), ChatDatabase.getInstance().queryAll(ChatMessage.class));
        listView.setAdapter(historyAdapter);
        subscribeUploads();
        return rootView;
    }

    private void subscribeUploads() {
        uploadEvent = EventBus.getInstance().observe("upload", String.class);
        // Each post is stored on the transfer thread that posts it, so a failure FileDownloadThread
        // stores right after its last post finds the row. Then the list reloads on the main thread.
        uploadSubscription = uploadEvent.doOnNext(new Action1<String>() {
                    @Override
                    public void call(String json) {
                        saveProgress(json);
                    }
                })
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error("upload events stopped: " + e);
                    }

                    @Override
                    public void onNext(String json) {
                        refreshList();
                    }
                });
    }

    /**
     * Saves or updates the post's message by msgId. A null post is a failed download whose status
     * FileDownloadThread already stored.
     */
    private static void saveProgress(String json) {
        ChatDatabase database = ChatDatabase.getInstance();
        if (json != null) {
            ChatMessage message = ChatMessage.fromJson(json);
            List<ChatMessage> saved = database.queryWhere(ChatMessage.class, "msgId", new String[]{message.msgId});
            if (!saved.isEmpty()) {
                message.time = saved.get(0).time;
                database.updateObject(message);
            } else {
                message.time = System.currentTimeMillis();
                database.save(message);
            }
        }
    }

    private void refreshList() {
        List<ChatMessage> messages = ChatDatabase.getInstance().queryAll(ChatMessage.class);
        historyAdapter.setMessages(messages);
        historyAdapter.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }
        EventBus.getInstance().unregister("upload", uploadEvent);
    }
}
