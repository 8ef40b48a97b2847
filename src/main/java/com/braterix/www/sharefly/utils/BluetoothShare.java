/*
 * Sends one file over Bluetooth from an Activity by giving an ACTION_SEND intent directly to a
 * Bluetooth share activity, so no chooser is shown. enableAndShare runs the two steps in order.
 * The activity supplies the package manager, the toast text and the result callback.
 */
package com.braterix.www.sharefly.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.shandao.www.sharefly.activity.R;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothShare {
	private Activity activity;

	public BluetoothShare(Activity activity) {
		super();
		this.activity = activity;
	}
	

	/**
	 * enable() turns the adapter on without asking the user and returns before the radio is up. A
	 * device with no adapter gets only a long toast.
	 */
	public void enableBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (!adapter.isEnabled()) {
				adapter.enable();
			}
		} else {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getString(R.string.bluetooth_share_no_bluetooth_serve),
					Toast.LENGTH_LONG).show();
		}
	}

	public void shareViaBluetooth(File file) {
		if (null != file && null != activity) {
			PackageManager packManager = activity.getPackageManager();
			Map<String, ActivityInfo> infoMap = null;
			Intent intent = null;
			try {
				intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("*/*");
				// Lists every activity able to receive the send and keeps only those whose process
				// name contains "bluetooth". The map is keyed by process name, so when two
				// activities share a process only the last one is kept.
				List<ResolveInfo> resolveinfoList = packManager.queryIntentActivities(intent, 0);
				infoMap = new HashMap<String, ActivityInfo>();
				for (ResolveInfo resolveinfo : resolveinfoList) {
					ActivityInfo info = resolveinfo.activityInfo;
					String processName = info.applicationInfo.processName;
					if (processName.contains("bluetooth")) {
						infoMap.put(processName, info);
					}
				}
			} catch (Exception e) {
			}

			ActivityInfo info = null;

			// Prefers the stock Bluetooth process, then the MediaTek one, and otherwise takes
			// whichever entry the HashMap yields first, which has no defined order.
			info = infoMap.get("com.android.bluetooth");
			if (info == null) {
				info = infoMap.get("com.mediatek.bluetooth");
			}
			if (info == null) {

				Collection<ActivityInfo> bluetoothInfos = infoMap.values();
				for (ActivityInfo tempInfo : bluetoothInfos) {
					info = tempInfo;
					break;
				}
			}
			if (null != info) {
				ComponentName componentName = new ComponentName(info.packageName,
						info.name);
				intent.setComponent(componentName);
				// The explicit component skips the chooser, and the result returns to the
				// activity's onActivityResult with request code 4098. If no Bluetooth activity was
				// found, nothing is launched.
				activity.startActivityForResult(intent,
						4098);
			}
		}
	}
	public void enableAndShare(File file){
		enableBluetooth();
		shareViaBluetooth(file);
	}


}
