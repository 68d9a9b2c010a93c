/*
 * Works out once, from the app's package name, which build variant is running, and derives
 * per-variant strings from it: a directory name, a download service intent name and a server data
 * file name. singleVersion lazily creates the single instance, whose constructor reads
 * CarDvApplication.instance, so that must be set before the first call.
 */
package com.teltelix.sportdv.utils;

import com.teltelix.sportdv.application.CarDvApplication;

public class VersionInfo {
	private static VersionInfo instance;
	private int currentVersion;

	public static int PublicVersion = 0;
	public static int LenovoVerion = 1;
	public static int CarMachineVersion = 2;

	private VersionInfo() {
		currentVersion = getVersionFromPackageName();
	}

	public static VersionInfo singleVersion() {
		if (instance == null) {
			instance = new VersionInfo();
		}
		return instance;
	}

	private int getVersionFromPackageName() {
		int result = 0;
		String pkName = CarDvApplication.instance.getPackageName();
		// Only the exact package "com.lx.cardv" yields 1, matching LenovoVerion; every other name
		// yields 0, so CarMachineVersion (2) is never produced here.
		if (pkName.equals("com.lx.cardv")) {
			result = 1;
		}
		return result;
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public static String directoryPath() {
		String path = "teltelix";
		if (VersionInfo.singleVersion().getCurrentVersion() == VersionInfo.LenovoVerion) {
			path = "lenovo_car";
		}
		return path;
	}

	public static String downloadServiceIntentName() {
		String intentNameString = "com.teltelix.cardv.service.DownloadFileService";
		if (VersionInfo.singleVersion().getCurrentVersion() == VersionInfo.LenovoVerion) {
			intentNameString = "com.lx.cardv.service.DownloadFileService";
		}
		return intentNameString;
	}

	/**
	 * 服务器上数据文件的名称
	 * 
	 * @return
	 */
	public static String serverInfoFile() {
		String defaultString = "actionimage.json";
		if (VersionInfo.singleVersion().getCurrentVersion() == VersionInfo.LenovoVerion) {
			defaultString = "lenovo_actionimag.json";
		}
		return defaultString;
	}

	/**
	 * 是否是 com.lx.cardv 包的版本
	 */
	public static boolean isLenovo() {
		return VersionInfo.singleVersion().getCurrentVersion() == VersionInfo.LenovoVerion;

	}
}
