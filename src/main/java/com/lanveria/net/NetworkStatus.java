/*
 * Tracks Wi-Fi and mobile connectivity as three-level states held in static fields, so every
 * instance and any caller of isWifiEnabled or isMobileEnabled share one view. getStatus recomputes
 * both states when the two-argument constructor runs and again whenever a connectivity or Wi-Fi
 * broadcast arrives. The listener fires only when at least one of the two states differs from the
 * stored one.
 */
package com.lanveria.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkStatus extends BroadcastReceiver {
	public static final String TAG_NAME = "NetworkStatus";
	public enum NetStatus {
		NOT_AVAILABLE,		// NWが存在しない（初期化、機内モード、wifiのみ機種のモバイル）
		DISABLED,			// NWはあるが無効（wifiがオフ）
		ENABLED,			// NWが有効
	}
	
	/**
	 * Static and shared across instances, so a change already recorded by one receiver is not
	 * reported again by another.
	 */
	public static NetStatus WifiStatus = NetStatus.NOT_AVAILABLE;
	public static NetStatus MobileStatus = NetStatus.NOT_AVAILABLE;
	
	private OnChangeStatusListener m_listener = null;
	
	public NetworkStatus() {
	}
	public NetworkStatus(Context context, OnChangeStatusListener listener) {
		m_listener = listener;
		getStatus(context);
	}
	public interface OnChangeStatusListener {
		void onChangeStatus(NetStatus wifiStatus, NetStatus mobileStatus);
	}
	
	public void setOnChangeStatusListener(OnChangeStatusListener listener) {
		m_listener = listener;
	}
	
	public static boolean isWifiEnabled() {
		return (isEnabled(WifiStatus));
	}
	public static boolean isMobileEnabled() {
		return (isEnabled(MobileStatus));
	}
	private static boolean isEnabled(NetStatus s) {
		return (s == NetStatus.ENABLED);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v(TAG_NAME, "onReceive() " + action);
		// Any other action leaves the stored states and the listener untouched.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
			action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || 
			action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			getStatus(context);
		}
	}
	
	private void getStatus(Context context) {
		NetworkInfo wifi = null;
		NetworkInfo mobile = null;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		// If several entries share a type, the last one in the array wins.
		for (NetworkInfo ni : networkInfos){
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				wifi = ni;
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				mobile = ni;
			}
		}
		
		// Wifi
		NetStatus wifiStatus = NetStatus.NOT_AVAILABLE;
		NetStatus mobileStatus = NetStatus.NOT_AVAILABLE;
		boolean isChange = false;
		// Available and connected gives ENABLED, available only gives DISABLED, and a missing or
		// unavailable network gives NOT_AVAILABLE; the mobile branch below uses the same rule.
		if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
			wifiStatus = NetStatus.ENABLED;
		} else if (wifi != null && wifi.isAvailable()) {
			wifiStatus = NetStatus.DISABLED;
		} else {
			wifiStatus = NetStatus.NOT_AVAILABLE;
		}
		if (wifiStatus != WifiStatus) {
			WifiStatus = wifiStatus;
			isChange = true;
		}
		
		// Mobile
		if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
			mobileStatus = NetStatus.ENABLED;
		} else if (mobile != null && mobile.isAvailable()) {
			mobileStatus = NetStatus.DISABLED;
		} else {
			mobileStatus = NetStatus.NOT_AVAILABLE;
		}
		if (mobileStatus != MobileStatus) {
			MobileStatus = mobileStatus;
			isChange = true;
		}
		Log.d(TAG_NAME, "isChange=" + String.valueOf(isChange) +
				", WifiStatus=" + WifiStatus.toString() + ", MobileStatus=" + MobileStatus.toString());
		
		if (isChange && m_listener != null) {
			// The callback runs on a new thread, not the caller's, so a listener that touches UI
			// must hand off to the main thread itself; it reads the static fields when it runs,
			// which may already hold newer values.
			new Thread() {
				@Override
				public void run() {
					m_listener.onChangeStatus(WifiStatus, MobileStatus);
				}
			}.start();
		}
	}
}
