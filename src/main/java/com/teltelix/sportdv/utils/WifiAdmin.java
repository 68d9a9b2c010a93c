package com.teltelix.sportdv.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for, saves and joins Wi-Fi networks through WifiManager. The saved networks are read
 * once here and again on each updateConfiguration; the lookups use that copy.
 */
public class WifiAdmin {

	private WifiManager mWifiManager;
	private List<WifiConfiguration> mWifiConfigurations;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		updateConfiguration();
	}

	/**
	 * Switches Wi-Fi on. Returns true when it was off and has been asked to start, false when it
	 * was already on.
	 */
	public boolean openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
			return true;
		}
		return false;
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/**
	 * Reads the saved networks again.
	 */
	public void updateConfiguration() {
		List<WifiConfiguration> configurations = mWifiManager
				.getConfiguredNetworks();
		mWifiConfigurations = configurations != null ? configurations
				: new ArrayList<WifiConfiguration>();
	}

	/**
	 * The results of the latest scan.
	 */
	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	/**
	 * The network id of the saved network whose SSID (in quotes, as WifiConfiguration holds it)
	 * is quotedSsid, or -1 when none is saved.
	 */
	public int IsConfiguration(String quotedSsid) {
		for (WifiConfiguration configuration : mWifiConfigurations) {
			if (quotedSsid.equals(configuration.SSID)) {
				return configuration.networkId;
			}
		}
		return -1;
	}

	/**
	 * Joins the saved network netId, leaving the others enabled.
	 */
	public boolean ConnectWifi(int netId) {
		return mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * Saves the network ssid found in scanList with the password pwd, secured as the scan
	 * reports it (WPA/WPA2 key, WEP key, or open). Returns the new network id, or -1 when ssid
	 * is not in the list or the system refuses the network.
	 */
	public int AddWifiConfig(List<ScanResult> scanList, String ssid, String pwd) {
		for (ScanResult result : scanList) {
			if (ssid.equals(result.SSID)) {
				WifiConfiguration config = new WifiConfiguration();
				config.SSID = "\"" + ssid + "\"";
				String capabilities = result.capabilities;
				if (capabilities.contains("WPA") || capabilities.contains("RSN")) {
					config.preSharedKey = "\"" + pwd + "\"";
					config.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				} else if (capabilities.contains("WEP")) {
					config.wepKeys[0] = "\"" + pwd + "\"";
					config.wepTxKeyIndex = 0;
					config.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.NONE);
					config.allowedAuthAlgorithms
							.set(WifiConfiguration.AuthAlgorithm.OPEN);
					config.allowedAuthAlgorithms
							.set(WifiConfiguration.AuthAlgorithm.SHARED);
				} else {
					config.allowedKeyManagement
							.set(WifiConfiguration.KeyMgmt.NONE);
				}
				return mWifiManager.addNetwork(config);
			}
		}
		return -1;
	}

	/**
	 * The saved network named ssid (without quotes), or null.
	 */
	public WifiConfiguration getConfiguration(String ssid) {
		String quotedSsid = "\"" + ssid + "\"";
		for (WifiConfiguration configuration : mWifiConfigurations) {
			if (quotedSsid.equals(configuration.SSID)) {
				return configuration;
			}
		}
		return null;
	}

	/**
	 * Removes the saved network netId and tells listener, when given, how it went.
	 */
	public void forget(int netId, WifiManager.ActionListener listener) {
		boolean removed = mWifiManager.removeNetwork(netId);
		if (removed) {
			mWifiManager.saveConfiguration();
			updateConfiguration();
		}
		if (listener != null) {
			if (removed) {
				listener.onSuccess();
			} else {
				listener.onFailure(0);
			}
		}
	}

	/**
	 * Joins the saved network named ssid (without quotes), if there is one.
	 */
	public void connectSSID(String ssid) {
		updateConfiguration();
		WifiConfiguration configuration = getConfiguration(ssid);
		if (configuration != null) {
			ConnectWifi(configuration.networkId);
		}
	}
}
