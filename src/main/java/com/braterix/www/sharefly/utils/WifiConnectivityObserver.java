/*
 * Turns system broadcasts into RxJava streams: one of connectivity status read from the active
 * network, and one of nearby WiFi networks parsed into LocalPWD entries. Each subscription
 * registers its own BroadcastReceiver on the given context and adds a subscription that
 * unregisters it on the main thread when the subscriber unsubscribes. Scans keep going because a
 * new one starts whenever signal strength changes, and each scan-results broadcast emits a freshly
 * parsed list.
 */
package com.braterix.www.sharefly.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import com.github.pwittchen.reactivenetwork.library.ConnectivityStatus;
import com.umeng.fb.example.proguard.IpProvider;
import com.braterix.www.sharefly.model.LocalPWD;

import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public final class WifiConnectivityObserver
{
	private boolean checkInternet=false;
	private ConnectivityStatus lastStatus=ConnectivityStatus.UNKNOWN;
	/**
	 * Maps the active network to a status. No network, an unavailable one or an unknown type gives
	 * OFFLINE, and mobile gives MOBILE_CONNECTED. WiFi gives WIFI_CONNECTED unless checkInternet
	 * is set, in which case the connected flag picks one of the two internet variants.
	 */
	private ConnectivityStatus currentStatus(Context context)
	{
		ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=manager.getActiveNetworkInfo();
		if(networkInfo!=null)
		{
			if(networkInfo.isAvailable())
			{
				if (networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
				{
					if(checkInternet)
					{
						return statusFromInfo(networkInfo);
					}
					else
					{
						return ConnectivityStatus.WIFI_CONNECTED;
					}
				}
				else if (networkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
				{
					return ConnectivityStatus.MOBILE_CONNECTED;
				}
				else
				{
					return ConnectivityStatus.OFFLINE;
				}
			}
			else
			{
				return ConnectivityStatus.OFFLINE;
			}
		}
		else
		{
			return ConnectivityStatus.OFFLINE;
		}
	}
	private ConnectivityStatus statusFromInfo(NetworkInfo networkInfo)
	{
		// isConnected reflects the link state that NetworkInfo reports; no outside host is
		// contacted here.
		return networkInfo.isConnected() ? ConnectivityStatus.WIFI_CONNECTED_HAS_INTERNET : ConnectivityStatus.WIFI_CONNECTED_HAS_NO_INTERNET;
	}
	/**
	 * Wraps an action as a Subscription that runs it on unsubscribe. It runs directly if already
	 * on the main looper; otherwise it is posted to a one-shot main-thread worker that is released
	 * after running.
	 */
	private Subscription runOnMainThread(final Action0 action)
	{
		return Subscriptions.create(new Action0()
		{
			@Override
			public void call()
			{
				if(Looper.getMainLooper()==Looper.myLooper())
				{
					action.call();
				}
				else
				{
					final Scheduler.Worker worker=AndroidSchedulers.mainThread().createWorker();
					worker.schedule(new Action0()
					{
						@Override
						public void call()
						{
							action.call();
							worker.unsubscribe();
						}
					});
				}
			}
		});
	}


	public Observable<ConnectivityStatus> observeConnectivity(final Context context)
	{
		final IntentFilter filter=new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Each subscriber gets its own receiver. Every broadcast recomputes the status from the
		// ConnectivityManager instead of reading the intent, and records it in lastStatus before
		// emitting.
		return  Observable.create(new Observable.OnSubscribe<ConnectivityStatus>()
		{
			@Override
			public void call(final Subscriber<? super ConnectivityStatus> subscriber)
			{
				final BroadcastReceiver receiver=new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						ConnectivityStatus status=currentStatus(context);
						lastStatus=status;
						subscriber.onNext(status);
					}
				};
				context.registerReceiver(receiver, filter);
				subscriber.add(runOnMainThread(new Action0()
				{
					@Override
					public void call()
					{
						context.unregisterReceiver(receiver);
					}
				}));
			}
		}).defaultIfEmpty(ConnectivityStatus.OFFLINE);
	}
	public Observable<List<LocalPWD>> observeWifiScans(final Context context)
	{
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// This scan starts when the method is called, not when a subscriber attaches, so its
		// results may arrive before any receiver is registered.
		wifiManager.startScan();
		final IntentFilter filter=new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		return Observable.create(new Observable.OnSubscribe<List<ScanResult>>()
		{
			@Override
			public void call(final Subscriber<? super List<ScanResult>> subscriber)
			{
				final BroadcastReceiver receiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						// An RSSI change only triggers another scan; only the scan-results
						// broadcast emits a list.
						if(WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()))
						{
							Log.e("=>yc","startScan");
							wifiManager.startScan();
						}
						else
						{
							Log.e("=>yc","scanResult");
							subscriber.onNext(IpProvider.getInstance().getScanResults());
						}
					}
				};
				context.registerReceiver(receiver, filter);
				subscriber.add(runOnMainThread(new Action0()
				{
					@Override
					public void call()
					{
						context.unregisterReceiver(receiver);
					}
				}));
			}
		}).map(new Func1<List<ScanResult>, List<LocalPWD>>()
		{
			@Override
			public List<LocalPWD> call(List<ScanResult> scanResults)
			{
				// Parsing runs on the emitting thread, which for a receiver registered without a
				// Handler is the main thread.
				return WifiResultParser.parseScanResults(scanResults, context);
			}
		});
	}
}
