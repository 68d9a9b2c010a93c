/*
 * Static helpers for an app that talks over Wi-Fi to a camera device: cached image-loader options,
 * file-name extraction, the current Wi-Fi SSID, and commands sent through NetworkGet with Success
 * callbacks. The main path is perpareJobAfterConnect, which compares the stored SSID with the
 * current one. When preparation is needed, it queries the device, pushes the phone's date and
 * time, and sends the movieAudio and movieLive commands, then calls the caller's callback once. A
 * 3036 heartbeat loop on the shared mHandler repeats every two seconds while the static
 * canTest3036 flag stays true. A supported-command query fills DeviceSingleton.supportCommands
 * from XML.
 */
package com.teltelix.sportdv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class Utils {
	/**
	 * Built lazily by getDisplatOption and then shared by every caller.
	 */
	private static DisplayImageOptions options = null;
	/**
	 * Shared by lanuchTest3036, the heartbeat loop and its response handler; the loop keeps
	 * rescheduling only while this is true.
	 */
	private static boolean canTest3036 = true;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that first
	 * initialises Utils, and the heartbeat runnable runs on that thread.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * get image loader display options
	 * 
	 * @return
	 */
	public static DisplayImageOptions getDisplatOption() {
		// Options are built once on the first call; later calls return the same object.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_photo)
					.showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	public static String getFileName(String fPath) {
		String s = null;
		if (!TextUtils.isEmpty(fPath)) {
			// For "/a/b/c.mp4" the last slash is at 4, so index is 5 and the result is "c.mp4".
			// Without a slash, lastIndexOf gives -1 and the whole string is returned. A trailing
			// slash gives "", and null or empty input returns null.
			int index = fPath.lastIndexOf('/') + 1;
			s = fPath.substring(index);
		}
		return s;
	}

	public static String getConnectWifiSsid() {
		WifiManager wifiManager = (WifiManager) CarDvApplication.instance
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiNameString = null;
		if (wifiInfo != null) {
			try {
				// Android reports the SSID wrapped in double quotes when it is readable text, so
				// all quote characters are stripped. Any exception, such as a null SSID, leaves
				// the result null.
				wifiNameString = wifiInfo.getSSID().replaceAll("\"", "");
			} catch (Exception e) {

			}
		}
		return wifiNameString;
	}

	public static void perpareJobAfterConnect(final Success success) {
		String wifiSSidString = DeviceSingleton.getSingleton()
				.getWifiSSidString();
		// A stored SSID that differs from the current one forces the preparation steps, even if
		// they already ran for an earlier network.
		if (wifiSSidString != null
				&& !wifiSSidString.equals(Utils.getConnectWifiSsid())) {
			CarDvApplication.instance.firstNeedPerpare = true;
		}
		// Stores the current SSID now, so the next call compares against this network.
		DeviceSingleton.getSingleton().setWifiSSidString(
				Utils.getConnectWifiSsid());
		// With nothing to prepare, the callback runs immediately with an empty response and no
		// device request is sent.
		if (!CarDvApplication.instance.firstNeedPerpare) {
			success.run("");
			return;
		} else {
			// The flag is cleared before the query, so later calls skip preparation unless the
			// SSID changes again.
			CarDvApplication.instance.firstNeedPerpare = false;
		}
		NetworkGet.netword(CarDvApplication.instance, Const.queryCurrent,
				new Success() {
					@Override
					public void run(String response) {
						// Date and time are pushed only after the queryCurrent request has
						// answered, and the two requests are not awaited before the branches below
						// start.
						Utils.synchronizeDataTime(CarDvApplication.main_context);

						DeviceSingleton deviceSingleton = DeviceSingleton
								.getSingleton();

						// The audio branch and the live branch below each end in a call of done,
						// and success runs once, when both have ended.
						final Success done = new Success() {
							private int ended = 0;

							@Override
							public void run(String response) {
								if (++ended == 2) {
									success.run(response);
								}
							}
						};
						// Both branches read DeviceSingleton fields as they stand when the query
						// answers. Each branch either sends stopRecording and then its own
						// command, or reports to done at once with the query response.
						if (deviceSingleton.movie_audio == 1) {
							// 录音状态
							NetworkGet.stopRecording(new Success() {
								@Override
								public void run(String response) {
								}
							});
							NetworkGet.netword(CarDvApplication.instance,
									Const.movieAudio + "0", new Success() {
										@Override
										public void run(String response) {
											// Only the movieAudio response counts toward done; the
											// stopRecording response is ignored.
											done.run(response);
										}
									});
						} else {
							// A skipped branch still counts as ended; if both are skipped, success
							// receives the queryCurrent response.
							done.run(response);
						}

						if (deviceSingleton.live_size != 3) {
							// 预览状态
							NetworkGet.stopRecording(new Success() {
								@Override
								public void run(String response) {
								}
							});
							NetworkGet.netword(CarDvApplication.instance,
									Const.movieLive, new Success() {
										@Override
										public void run(String response) {
											// Whichever of the two commands answers second
											// supplies the response passed to success.
											done.run(response);
										}
									});
						} else {
							done.run(response);
						}
					}
				});
	}

	/**
	 * Sends five fixed command URLs one after another without waiting; every response is ignored.
	 */
	private static void testLld() {
		ArrayList<String> urlStrings = new ArrayList<String>();
		urlStrings.add(Const.hostString + "/?custom=1&cmd=8002");
		urlStrings.add(Const.hostString + "/?custom=1&cmd=3019");
		urlStrings.add(Const.hostString + "/?custom=1&cmd=2023");
		urlStrings.add(Const.hostString + "/?custom=1&cmd=2024");
		urlStrings.add(Const.hostString + "/?custom=1&cmd=3036&par=0");
		for (String string : urlStrings) {
			NetworkGet.netword(CarDvApplication.instance, string,
					new Success() {
						@Override
						public void run(String response) {

						}
					});
		}
	}

	/*
	 * 检测 DV 支持的指令
	 */
	private void checkSupportCommand() {
		NetworkGet.netword(CarDvApplication.instance, Const.supportCommand,
				new Success() {
					@Override
					public void run(String response) {
						// Each Cmd element's text is appended to supportCommands. An empty
						// response adds nothing, and a parse error stops parsing but keeps the
						// commands already added.
						if (!TextUtils.isEmpty(response)) {
							ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
									response.getBytes());
							XmlPullParser parser = Xml.newPullParser();
							try {
								parser.setInput(tInputStringStream, "UTF-8");
								for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
										.next()) {
									switch (eventType) {
									case XmlPullParser.START_TAG:
										String startName = parser.getName();
										if ("Cmd".equals(startName)) {
											String cmd = parser.nextText();
											if (cmd != null)
												DeviceSingleton.getSingleton().supportCommands
														.add(cmd);
										}
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 允许 3036 心跳测试
	 */
	public static void lanuchTest3036() {
		// This only sets the flag; it does not start the loop.
		canTest3036 = true;
	}

	/**
	 * 每 2 秒发送一次 3036 心跳，直到失败
	 */
	private static void begainTest3036() {
		// The next run is rescheduled right after the request is sent, before its response
		// arrives. A failing response therefore clears the flag only in time for a later check,
		// and more requests may still go out.
		if (canTest3036) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NetworkGet.netword(CarDvApplication.instance,
							Const.heartBeat3036, new Success() {
								@Override
								public void run(String response) {
									// An empty response or any status other than Const.Success
									// clears the flag; a success sets it again.
									if (TextUtils.isEmpty(response)) {
										canTest3036 = false;
									} else {
										XmlParserModel xmlParserModel = new XmlParserModel(
												response);
										if (xmlParserModel.getStatus().equals(
												Const.Success)) {
											canTest3036 = true;
										} else {
											canTest3036 = false;
										}
									}
								}
							});
					begainTest3036();
				}
			}, 2 * 1000);
		}
	}

	public static void synchronizeData(Context context, String date) {
		// The date string is appended to the setDate command prefix; the response is only logged.
		NetworkGet.netword(context, Const.setDate + date, new Success() {
			@Override
			public void run(String response) {
				Log.i("TAG", "data===" + response);
			}
		});
	}

	public static void synchronizeTime(Context context, String time) {
		// The time string is appended to the setTime command prefix; the response is only logged.
		NetworkGet.netword(context, Const.setTime + time, new Success() {
			@Override
			public void run(String response) {
				Log.i("TAG", "time===" + response);
			}
		});
	}

	public static void synchronizePreviewQuality(Context context) {
		NetworkGet.netword(context, Const.movieLive, new Success() {
			@Override
			public void run(String response) {
			}
		});
	}

	/**
	 * 同步当前日期和时间到 DV
	 * 
	 * @param context
	 */
	public static void synchronizeDataTime(Context context) {
		// One Date feeds both formatters so the date and the time describe the same instant. The
		// formatters use the device's default time zone and locale, producing yyyy-MM-dd and
		// HH:mm:ss.
		Date currentTime = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
		final String dateString = dateFormatter.format(currentTime);
		final String timeString = timeFormatter.format(currentTime);
		Log.i("TAG", "date===" + dateString);
		Log.i("TAG", "time===" + timeString);
		synchronizeData(context, dateString);
		synchronizeTime(context, timeString);
	}

	/**
	 * Send the start-recording command
	 */
	public static void startRecordCommand(Context context) {
		// Appends "1" to the recorder command prefix; the response is ignored.
		NetworkGet.netword(context, Const.recorder_command + "1",
				new Success() {
					@Override
					public void run(String response) {
					}
				});
	}

	/**
	 * 获取当前程序的版本号
	 */
	private String getVersionName() {
		PackageManager packageManager = CarDvApplication.instance
				.getPackageManager();
		PackageInfo packInfo;
		// Stays "" if the package manager cannot find this app's own package.
		String versionName = "";
		try {
			packInfo = packageManager.getPackageInfo(
					CarDvApplication.instance.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
