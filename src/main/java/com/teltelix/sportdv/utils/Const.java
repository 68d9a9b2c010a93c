package com.teltelix.sportdv.utils;

import android.os.Environment;

/**
 * App-wide constants: the camera's command URLs, the company server's addresses and the local
 * folders. The camera host and the server are each read from one system property, so runs and
 * tests can point them at a stand-in.
 */
public class Const {

	/** The camera's address (property sportdv.camera.host). */
	public static final String CAMERA_HOST = System.getProperty(
			"sportdv.camera.host", "192.168.1.254");
	public static final String hostString = "http://" + CAMERA_HOST;

	/** The company server (property sportdv.server). */
	public static final String SERVER = System.getProperty("sportdv.server",
			"http://127.0.0.1:8090");

	/** Status text of a successful camera reply. */
	public static final String Success = "0";

	// 录像 / 拍照
	public static final String recorder_command = hostString
			+ "/?custom=1&cmd=2001&par=";
	public static final String setVideoSize = hostString
			+ "/?custom=1&cmd=2002&par=";
	public static final String cyclicRecord = hostString
			+ "/?custom=1&cmd=2003&par=";
	public static final String SETTING_EXPOSURE = hostString
			+ "/?custom=1&cmd=2005&par=";
	public static final String motionDetection = hostString
			+ "/?custom=1&cmd=2006&par=";
	public static final String movieAudio = hostString
			+ "/?custom=1&cmd=2007&par=";
	public static final String Movie_max_record_time = hostString
			+ "/?custom=1&cmd=2009";
	/** Sets the live view size to 3, the value the app expects (see Utils.perpareJobAfterConnect). */
	public static final String movieLive = hostString
			+ "/?custom=1&cmd=2010&par=3";
	public static final String movieGSensor = hostString
			+ "/?custom=1&cmd=2011&par=";
	public static final String captrueSize = hostString
			+ "/?custom=1&cmd=1002&par=";
	public static final String captureNumber = hostString
			+ "/?custom=1&cmd=1003";

	// 系统
	/** Switches the camera to movie mode. */
	public static final String videoModeChange = hostString
			+ "/?custom=1&cmd=3001&par=1";
	public static final String supportCommand = hostString
			+ "/?custom=1&cmd=3002";
	public static final String setSSID = hostString
			+ "/?custom=1&cmd=3003&str=";
	public static final String setPassphrase = hostString
			+ "/?custom=1&cmd=3004&str=";
	public static final String setDate = hostString
			+ "/?custom=1&cmd=3005&str=";
	public static final String setTime = hostString
			+ "/?custom=1&cmd=3006&str=";
	public static final String Auto_Power = hostString
			+ "/?custom=1&cmd=3007&par=";
	public static final String Setting_Luauage = hostString
			+ "/?custom=1&cmd=3008&par=";
	public static final String SETTING_TV_VIDEO_OUT = hostString
			+ "/?custom=1&cmd=3009&par=";
	public static final String format = hostString + "/?custom=1&cmd=3010";
	public static final String systemReset = hostString
			+ "/?custom=1&cmd=3011";
	public static final String deviceVersion = hostString
			+ "/?custom=1&cmd=3012";
	public static final String getVersion = hostString
			+ "/?custom=1&cmd=3012";
	public static final String firmwareUpdate = hostString
			+ "/?custom=1&cmd=3013";
	public static final String queryCurrent = hostString
			+ "/?custom=1&cmd=3014";
	public static final String chakanSD_file_url = hostString
			+ "/?custom=1&cmd=3015";
	public static final String heartBeat = hostString
			+ "/?custom=1&cmd=3016";
	public static final String get_fdisk_free_space = hostString
			+ "/?custom=1&cmd=3017";
	public static final String reconnectWifi = hostString
			+ "/?custom=1&cmd=3018";
	/** Vendor heartbeat; NetworkGet sends it as 8113 on the newest devices. */
	public static final String heartBeat3036 = hostString
			+ "/?custom=1&cmd=3036";
	/** NetworkGet sends it as 8115 on the newest devices. */
	public static final String parkDetection = hostString
			+ "/?custom=1&cmd=3038&par=";

	// 厂商菜单
	public static final String Setting_PL = hostString
			+ "/?custom=1&cmd=8114&par=";
	/** The switch reads its state from 8804, and "0" turns it on. */
	public static final String Auto_Recode = hostString
			+ "/?custom=1&cmd=8804&par=";
	public static final String Rotate_Photos = hostString
			+ "/?custom=1&cmd=8805&par=";
	public static final String Setting_DateFormat = hostString
			+ "/?custom=1&cmd=8806&par=";
	public static final String TV_STATUS = hostString
			+ "/?custom=1&cmd=8807&par=";
	public static final String SETTING_TV_ACUITY = hostString
			+ "/?custom=1&cmd=8813&par=";
	public static final String SETTING_SATURATION = hostString
			+ "/?custom=1&cmd=8814&par=";
	public static final String SETTING_COLOROPTIONS = hostString
			+ "/?custom=1&cmd=8815&par=";
	public static final String SETTING_WHITEBALANCE = hostString
			+ "/?custom=1&cmd=8816&par=";
	public static final String SETTING_CONTRAST = hostString
			+ "/?custom=1&cmd=8825&par=";
	public static final String SETTING_FOV = hostString
			+ "/?custom=1&cmd=8827&par=";
	/**
	 * Asked on the About screen. Only the newest model knows it; older ones answer -256 (unknown
	 * command).
	 */
	public static final String videoGetModeVersionChange = hostString
			+ "/?custom=1&cmd=8117";

	// 公司服务器
	/** Form POST endpoint for the app_action requests. */
	public static final String url = SERVER + "/api";
	/** POST version=<versionCode>, answers {update, url}. */
	public static final String versionCheck = SERVER + "/version/check";
	/** GET with "pub_apk" or "lenovo_apk" appended, answers {versionCode, url}. */
	public static final String checkVersionInfo = SERVER + "/version/";

	/** The mall page, used when the server gave no home page link. */
	public static String defaultLink() {
		return SERVER + "/mall";
	}

	/** A link no longer than this ("http://a.b") is taken as no link: no mall is offered. */
	public static final int showShoppingMallLimit = 10;

	/** Message.what of the network switch result sent to a screen's handler. */
	public static final int ToogleNetMessage = 0x1001;

	// 本地目录
	public static final String STORE_DIRECTORY = Environment
			.getExternalStorageDirectory() + "/SportDV/";
	/** Videos downloaded from the camera. */
	public static final String VIDEO_PATH = STORE_DIRECTORY + "Video/";
	/** Clips cut from local videos. */
	public static final String CLIP_PATH = STORE_DIRECTORY + "Clip/";
	/** Photos saved from the camera. */
	public static final String ALBUM_PATH = STORE_DIRECTORY + "Album/";
	public static final String CACHE_MAINPAGE_PATH = STORE_DIRECTORY
			+ "cache/mainpage/";
	public static final String CACHE_ADV_PATH = STORE_DIRECTORY
			+ "cache/adv/";
}
