/*
 * Asks UmengUpdateAgent to check for a new app version for the given activity.
 */
package com.umeng.fb.example.proguard;

import android.app.Activity;

import com.umeng.update.UmengUpdateAgent;

public class UpdateChecker {
	
	
	/**
	 *
	 * 自动更新
	 *
	 */
	public void checkUpdate(Activity activity){
		UmengUpdateAgent.update(activity);
	}
}
