/*
 * Receives WiFi network-state broadcasts and republishes the detailed connection state on
 * EventBus, keyed by this class's name, after a one-second delay. The handler runs on the looper
 * of the thread that built the receiver, and EventBus subscribers receive the post on that thread.
 */
package com.braterix.www.sharefly.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

public class WiFiReceivers extends BroadcastReceiver
{
	private static class StateHandler extends Handler
	{
		private boolean idle=true;
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// idle blocks re-entry while posting. An exception from a subscriber resets it, so
				// later states are still delivered.
				if (idle)
				{
					idle=false;
					NetworkInfo.DetailedState state=(NetworkInfo.DetailedState)msg.obj;
					EventBus.getInstance().post(WiFiReceivers.class.getName(), state);
					idle=true;
				}
			}
			catch(Exception e)
			{
				idle=true;
			}
		}
	}
	private StateHandler stateHandler=new StateHandler();
	private WifiManager wifiManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(wifiManager==null)
		{
			wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
		{
			NetworkInfo networkInfo= intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if(networkInfo!=null)
			{
				NetworkInfo.DetailedState state= networkInfo.getDetailedState();
				// only the latest state within one second is delivered
				Message msg=stateHandler.obtainMessage(0, state);
				stateHandler.removeMessages(0);
				stateHandler.sendMessageDelayed(msg, 1000);
			}
		}
	}
}
