/*
 * Keeps string settings in the private "system_setting" preference file; getSetting returns an
 * empty string for a missing key.
 */
package com.braterix.www.sharefly.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.example.proguard.ChatDatabase;
import com.braterix.www.sharefly.model.ServerPeopleInfo;

import java.util.ArrayList;

public class SystemSettings
{
	private Context context;
	public SystemSettings(Context context)
	{
		super();
		this.context=context;
	}
	public String getSetting(String key)
	{
		SharedPreferences sp=context.getSharedPreferences("system_setting", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	public void saveSetting(String key,String information)
	{
		SharedPreferences sp=context.getSharedPreferences("system_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sp.edit();
		// Besides storing the raw text, the method parses it as a list of ServerPeopleInfo and
		// saves those contacts to ChatDatabase first. The string is written, with a synchronous
		// commit, only after that returns.
		ServerPeopleInfo peopleInfo=new ServerPeopleInfo();
		ArrayList<ServerPeopleInfo> peopleInfos=peopleInfo.parseList(information);
		ChatDatabase.getInstance().saveContacts(peopleInfos);
		edit.putString(key, information);
		edit.commit();
	}
}
