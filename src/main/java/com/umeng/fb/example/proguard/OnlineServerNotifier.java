/*
 * Saves a pushed list of online servers as JSON under "onLineServer", the key HttpRequestHandler
 * reads for getOnLineServer. It then emits "notification_online_refresh" on
 * GroupMemberListFragment.onlineChangeSubject.
 */
package com.umeng.fb.example.proguard;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.braterix.www.sharefly.fragment.GroupMemberListFragment;
import com.braterix.www.sharefly.model.ServerPeopleInfo;
import com.braterix.www.sharefly.utils.AppLogger;
import com.braterix.www.sharefly.utils.SystemSettings;

import java.util.ArrayList;

public class OnlineServerNotifier {
	public Handler handler = new Handler();
	private SystemSettings store;
	private Context context;


	private final String refreshAction = "notification_online_refresh";

	public OnlineServerNotifier(Context ctx) {
		this.context = ctx;
		this.store = new SystemSettings(ctx);
	}
	public void pushOnlineServers(final ArrayList<ServerPeopleInfo> onlineServers) {
		Log.e("HandlerUtils","serverPeopleInfosed.size:"+onlineServers.size());
		AppLogger.info("refreshOnLineServer save" + onlineServers.toString());
		// The setting is written before the notification, so anything that reads it in response
		// gets the new list.
		store.saveSetting("onLineServer", new ServerPeopleInfo()
				.toJson(onlineServers));
		GroupMemberListFragment.onlineChangeSubject.onNext(refreshAction);
	}

}
