/*
 * Routes analytics calls to tracking SDKs chosen by numeric type codes. A lazily created singleton
 * holds the list passed to setTrackTypes. Until that list is set, onEvent and the pause and resume
 * hooks do nothing. Code 1 sends to MobclickAgent, 3 to EventTracker and 4 to Adjust, and 2 has no
 * action.
 */
package com.umeng.fb.example.proguard;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.umeng.analytics.MobclickAgent;
import com.braterix.adjust.sdk.EventTracker;
import com.braterix.adjust.sdk.TrackerConfig;
import com.braterix.adjust.sdk.TrackerEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsManager {
	

	private ArrayList<Integer> trackTypes;

	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static StatisticsManager instance;
	
	private static HashMap<String, String> eventMap = new HashMap<String, String>();

	public static StatisticsManager getInstance(){
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}
	
	public void initAdjust(Context context){
		// Both trackers start with the same app token and the production environment.
		EventTracker.start(new TrackerConfig(context, "YOUR_ADJUST_APP_TOKEN", "production"));
		Adjust.onCreate(new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", "production"));
	}
	
	public void initAnalytics(Context context){
		//  友盟分析  控制默认的页面访问统计
		MobclickAgent.openActivityDurationTrack(false);
		
		MobclickAgent.updateOnlineConfig(context);
	}

	public void onEvent(Context context, String eventId){
		if (trackTypes != null) {
			if (trackTypes.contains(1)) {
				MobclickAgent.onEvent(context, eventId);//友盟统计
			}
			if (trackTypes.contains(2)) {
			}
			if (trackTypes.contains(3)) {
				//Adjust
				EventTracker.track(new TrackerEvent(eventId));
			}
			if (trackTypes.contains(4)) {
				// Only event ids that have an entry in eventMap reach Adjust, and the mapped value
				// is what gets sent.
				if (eventMap.containsKey(eventId)) {
					Adjust.trackEvent(new AdjustEvent(eventMap.get(eventId)));
				}
			}
		}
	}
	
	 /**
	  * The page end is recorded before MobclickAgent.onPause, mirroring onActivityResume, where
	  * the page starts before onResume. The page name is the activity's simple class name.
	  */
	 public void onActivityPause(Activity activity){
		 if (trackTypes != null) {
			 if (trackTypes.contains(1)) {
				 	//友盟统计
				 	onPageEnd(activity.getClass().getSimpleName());
					MobclickAgent.onPause(activity);//友盟统计
			 }
			if (trackTypes.contains(2)) {
			 }
			if (trackTypes.contains(3)) {
				//Adjust
				EventTracker.onPause();
			 }
			 if (trackTypes.contains(4)) {
						Adjust.onPause();
			}
		 }
	 }
	 
	 public void onActivityResume(Activity activity){
		 if (trackTypes != null) {
			 
			 if (trackTypes.contains(1)) {
				 onPageStart(activity.getClass().getSimpleName());
					MobclickAgent.onResume(activity);//友盟统计
			 }
			 
			if (trackTypes.contains(2)) {
			 }
			if (trackTypes.contains(3)) {
				//Adjust
				EventTracker.onResume();
			}
			 if (trackTypes.contains(4)) {
						Adjust.onResume();
			}
		 }
	 }
	 
	 public void onPageStart(String pageName){
		 MobclickAgent.onPageStart(pageName);
	 }
	 
	 public void onPageEnd(String pageName){
		 MobclickAgent.onPageEnd(pageName);
	 }
	
	/**
	 * The list is kept by reference, so later changes by the caller change the routing. Passing
	 * null turns all tracking off.
	 */
	public void setTrackTypes(ArrayList<Integer> types) {
		trackTypes=types;
	} 
}
