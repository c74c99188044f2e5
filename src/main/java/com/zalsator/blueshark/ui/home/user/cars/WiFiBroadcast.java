/*
 * Tracks whether Wi-Fi is connected from two system broadcasts and reports each change to one
 * listener. Network-state broadcasts can set the flag to connected or to disconnected, while
 * Wi-Fi-state broadcasts can only clear it, and only when the radio reports disabled. The
 * connected field keeps the last reported value, so the listener hears transitions only, not every
 * broadcast.
 */
package com.zalsator.blueshark.ui.home.user.cars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

public class WiFiBroadcast extends BroadcastReceiver {
	/**
	 * Last value passed to the listener; it starts false, so the first report is always a connect.
	 */
	private boolean connected = false;
	private static final String logTag = WiFiBroadcast.class.getSimpleName();
	private StateListener listener;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null || intent.getAction() == null) {
			return;
		}
		// Actions are matched by suffix rather than by equality.
		if(intent.getAction().endsWith(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			Log.d(logTag, "WIFI_STATE_CHANGED");
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
			}
			// Below API 23 this stays -1 and falls to the default branch, so this broadcast
			// reports no disconnect there.
			int connectState = -1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				connectState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

			}
			switch (connectState) {
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					if(connected) {
						connected = false;
						// The listener is called without a null check, so setListener must run
						// before the receiver gets a broadcast that changes state.
						listener.onStateChanged(connected);
					}
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					break;
				default:
					break;
			}
		} else if(intent.getAction().endsWith(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			Log.d(logTag, "STATE_CHANGE");
			Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if(parcelable == null) {
				return;
			}
			NetworkInfo mNetworkInfo = (NetworkInfo) parcelable;
			NetworkInfo.State state = mNetworkInfo.getState();
			Log.d(logTag, "state change info:" + mNetworkInfo);
			switch (state){
				case CONNECTING:
					break;
				case CONNECTED:
					// A CONNECTED state that is not available is ignored, and the flag stays false
					// until a later available one.
					if (!connected && mNetworkInfo.isAvailable()) {
						connected = true;
						listener.onStateChanged(connected);
					}
					break;
				case UNKNOWN:
					break;
				case DISCONNECTING:
					break;
				case DISCONNECTED:
					if(connected ) {
						connected = false;
						listener.onStateChanged(connected);
					}
					break;
			}
		}
	}

	interface StateListener {
		void onStateChanged(Boolean state);
	}

	/**
	 * Returns this so the listener can be set in the same expression that creates the receiver.
	 */
	public WiFiBroadcast setListener(StateListener listener) {
		this.listener = listener;
		return this;
	}
}
