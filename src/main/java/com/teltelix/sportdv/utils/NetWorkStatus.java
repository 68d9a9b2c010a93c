package com.teltelix.sportdv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Switches between the camera's Wi-Fi and the mobile network, and tells whether Wi-Fi can be
 * used.
 */
public class NetWorkStatus {

	/**
	 * True when Wi-Fi is switched on and connected to a network.
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiManager.isWifiEnabled() && wifiInfo != null
				&& wifiInfo.isConnected();
	}

	/**
	 * Switches Wi-Fi on or off.
	 */
	public static void toggleWiFi(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * Switches mobile data on or off through ConnectivityManager's setMobileDataEnabled. Returns
	 * false when the system does not let the app do it.
	 */
	public static boolean setDataConnectionState(Context context, boolean enabled) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Method method = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(connectivityManager, enabled);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
