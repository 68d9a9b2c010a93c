/*
 * Serializable record of one Wi-Fi network: its BSSID, SSID, capability string and signal level,
 * with getters, setters and two constructors. Equality and hashing use the SSID alone.
 */
package com.teltelix.sportdv.entity;

import java.io.Serializable;

public class WifiItemInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mBSSID; // WIFI的BSSID
	private String mSSID; // WIFI 的SSID
	private String mCapabilities; // 加密类型
	private int mLevel; // 信号强度
	public String getBSSID() {
		return mBSSID;
	}


	public void setBSSID(String mBSSID) {
		this.mBSSID = mBSSID;
	}


	public String getSSID() {
		return mSSID;
	}


	public void setSSID(String mSSID) {
		this.mSSID = mSSID;
	}


	public String getmCapabilities() {
		return mCapabilities;
	}


	public void setmCapabilities(String mCapabilities) {
		this.mCapabilities = mCapabilities;
	}


	public int getLevel() {
		return mLevel;
	}


	public void setLevel(int mLevel) {
		this.mLevel = mLevel;
	}


	@Override
	public String toString() {
		return "WifiInfo [mBSSID=" + mBSSID + ", mSSID=" + mSSID
				+ ", mCapabilities=" + mCapabilities + ", mLevel=" + mLevel
				+ "]";
	}


	public WifiItemInfo(String BSSID, String SSID, String capabilities,
			int level 
			) {
		super();
		this.mBSSID = BSSID;
		this.mSSID = SSID;
		this.mCapabilities = capabilities;
		this.mLevel = level;
	}


	public WifiItemInfo() {
		super();
	}


	/**
	 * Access points that share an SSID but differ in BSSID, security or level are equal here, so a
	 * set keeps one entry per network name. A null SSID equals only another null SSID.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WifiItemInfo other = (WifiItemInfo) obj;
		if (getSSID() == null) {
			if (other.getSSID() != null)
				return false;
		} else if (!getSSID().equals(other.getSSID()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null SSID hashes to 0.
		return getSSID() == null ? 0 : getSSID().hashCode();
	}
	
	
	
}
