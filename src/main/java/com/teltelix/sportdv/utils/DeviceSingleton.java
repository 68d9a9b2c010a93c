/*
 * Holds process-wide camera state in one eagerly created instance whose public fields other
 * classes read and write directly. setRecording also logs the change and broadcasts a
 * "recordState" intent so that listeners can react. livingAddress builds the fixed live-stream
 * URL, and livingCaptureMode turns capture_state into a display string.
 */
package com.teltelix.sportdv.utils;

import android.content.Intent;
import android.util.Log;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.entity.LocalVideo;
import com.teltelix.sportdv.entity.Photo;

import java.util.ArrayList;
import java.util.List;

public class DeviceSingleton {
	private final static DeviceSingleton dSingleton = new DeviceSingleton();
	
	public int recordSwitchOn;
	
	public boolean isRecording;
	
	public String connectWifiSsid;
	
	private String wifiSSidString;
	

	/*
	 * 存储空间满
	 */
	public final static int StorgeStatusFull = 1;
	
	
	/*
	 * 存储空间空了（等同于未格式化）
	 */
	public final static int StorgeStatusEmpty = 2;
	
	
	/*
	 * 存储空间的状态
	 */
	public int storgeStatus = 0;

	/*
	 * 是否可以启动录制
	 */
	public boolean canStartRecord = true;
	/**
	 * Loop recording length, coded as 3, 5 or 10 minutes according to the configuration comment
	 * below.
	 */
	public int cricle_time;

	
	/*
	 * 设备所支持的命令
	 */
	public List<String> supportCommands = new ArrayList<String>();
	
	/*
	 * 本地视频文件需要刷新
	 */
	public boolean localVideoNeedRefresh = false;

	/*
	 * 本地保存的视频
	 */
	public ArrayList<LocalVideo> localVideos;

	/*
	 * 以下是设备配置
	 * 
	 * movie_size 视频分辨率 0=1080P 1=720P 2=VGA movie_audio 视频声音 0=OFF 1=ON movie_audio
	 * Gsensor 0=OFF 1=ON motion_detection 感应 0=OFF 1=ON live_size 录制模式 0=RECORD
	 * 1=RECORD_LIVE capture_state 摄像头/连接数量状态 1=1CAM 2=2CAM REAR_IS_MAIN
	 * 3=2CAM FRONT_IS_MAIN 4=1CAM NEWEST_OF_REAR
	 * cricle_time 循环时长 3=3M 5=5M 10=10M live_size 直播分辨率 0=480P 1=720P
	 * park_detection 入侵检测 0=OFF 1=ON
	 */

	public int movie_size = -1;
	/**
	 * These configuration fields start at -1, which matches none of the documented codes.
	 */
	public int capture_size = -1;
	public int movie_audio = -1;
	public int movie_gsensor = -1;
	public int motion_detection = -1;
	public int live_size = -1;
	public int park_detection = -1;
	public int capture_state = -1;
	public boolean isNewestDevice = false;
	
	public boolean isAfterFormat = false;
	
	public boolean recordBySocket = false;
	
	
	/*
	 * 图片地址列表
	 */
	public ArrayList<Photo> pictureNamesList = new ArrayList<Photo>();
	
	private DeviceSingleton() {
	}

	public static DeviceSingleton getSingleton() {
		return dSingleton;
	}
	
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Writing the isRecording field directly skips the log line and the broadcast; only this
	 * setter notifies listeners.
	 */
	public void setRecording(boolean isRecording) {
		Log.i("RecordingState", "isRecording = " + isRecording);
		this.isRecording = isRecording;
		// The broadcast carries no extras, so receivers must read isRecording back from the
		// singleton.
		Intent recordiIntent = new Intent("recordState");
		CarDvApplication.instance.sendBroadcast(recordiIntent);
	}

	public String getWifiSSidString() {
		return wifiSSidString;
	}

	public void setWifiSSidString(String wifiSSidString) {
		this.wifiSSidString = wifiSSidString;
	}
	
	/*
	 * 直播地址
	 */
	public String livingAddress() {
		return "rtsp://" + Const.CAMERA_HOST + ":554/xxx.mov";
	}
	
	
	
	/*
	 * 直播的模式〔单双屏幕，前后摄像头）
	 */
	public String livingCaptureMode() {
		
		// front_camera is the fallback for -1 and any undocumented code. For example,
		// capture_state 4 gives front_camera unless isNewestDevice is set, in which case it gives
		// front_major.
		int resId = R.string.front_camera;
		if (capture_state == 1) {
			//单屏前
			resId = R.string.front_major;
		}else if (capture_state == 2) {
			resId = R.string.behind_major;
		}else if (capture_state == 3) {
			resId = R.string.behind_camera;
		}
		// getSingleton() returns this same instance, so this reads this object's own
		// isNewestDevice flag.
		if (DeviceSingleton.getSingleton().isNewestDevice && capture_state == 4) {
			resId = R.string.front_major;
		}
		return CarDvApplication.instance.getResources().getString(resId);
	}
	
}
