/*
 * Start screen that decides whether the app opens the camera's live preview or asks the user to
 * join the camera's Wi-Fi first. Start-up runs in this order: onCreate stores a default device
 * language, then checks storage permission, and only then runs startInit. startInit shows a
 * progress dialog and fires two asynchronous requests: a version check and a heartbeat chain to
 * the camera. Their callbacks share the fields mConnect and canUpdate. enterToCarDv reads both
 * fields to either launch the player or show a prompt. A pending update hides the no-connection
 * prompt.
 */
package com.teltelix.sportdv.dv;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.BaseActivity;
import com.teltelix.sportdv.activity.LocalResourceSelectActivity;
import com.teltelix.sportdv.activity.CarDvMallActivity;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.myinterface.JsonSuccess;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.ToastUtils;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.utils.ViewUtil;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.view.MyDialogInterface;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.AudioServiceController;
import org.xmlpull.v1.XmlPullParser;

/**
 * 应用启动入口(根据记录仪WIFI连接状态进入预览或弹出提示)
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * Static reference to the last created instance, set in onCreate and not cleared in onDestroy.
	 */
	public static Activity mContext;
	/**
	 * Read and reset only by ConnectionChangeReceiver; while it is false, a network change opens
	 * nothing.
	 */
	private boolean needOpen = false;
	/**
	 * True once the camera has answered the heartbeat chain or the Status query. It is set back to
	 * false on a failed heartbeat, Wi-Fi being disabled, or a socket error reported by a child
	 * activity.
	 */
	private boolean mConnect = false;
	/**
	 * Set when the version check reports an update, and cleared when the user declines it. While
	 * it is true, enterToCarDv stays silent instead of prompting to connect.
	 */
	private boolean canUpdate = false;
	private String TAG = "WelcomeActivity";
	private ConnectionChangeReceiver mConnReceiver;
	private ProgressDialog mProgressDialog;

	// External Permission check
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * All four permissions are requested together, but the grant check before requesting looks
	 * only at write storage.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mContext = this;
		// Clears the language flag on creation, as the car-DV start page does, so that the
		// settings page opens again after a new start.
		SPUtil.putAndApply(this, SettingKey.updateLuaguage, 0);

		// The value 100 means "never set", because stored values are only 0 or 1. For example, a
		// device locale of zh stores 1, and en stores 0. Later screens treat 0 as English text and
		// anything else as localized resources.
		Integer lan = (Integer) SPUtil.get(this,SettingKey.device_luaguage,100);
		if (lan == 100) {
			if (isZh()) {
				SPUtil.putAndApply(mContext,SettingKey.device_luaguage,1);
			} else {
				SPUtil.putAndApply(mContext,SettingKey.device_luaguage,0);
			}
		}

		verifyStoragePermissions(this);
	}

	/**
	 * Start-up continues here synchronously when write permission is already held. Otherwise it
	 * continues in onRequestPermissionsResult after the system dialog.
	 */
	public void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		} else {
			startInit();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result, read storage, decides whether start-up continues. The request
		// code is not checked, and on denial the screen stays idle with no dialog.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startInit();
		}
	}

	private Boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// getLanguage returns the bare code, so "zh" matches for every Chinese region.
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}

	private void startInit() {
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teltelix.cardv.update.adv");
		mConnReceiver = new ConnectionChangeReceiver();
		// Only updateAdvReceiver is registered here. mConnReceiver is merely constructed, and
		// onDestroy uses it being non-null as the sign that this method ran.
		registerReceiver(updateAdvReceiver, filter);
		CarDvApplication.instance.setCloseAllActivity(false);
		showNotification();
	}

	private void getVersion() {
		try {
			NetworkGet.outNetword(WelcomeActivity.this, Const.versionCheck, new JsonSuccess() {
				@Override
				public void run(JSONObject response) {
					LogUtils.i("===Welcome检查更新=" + response);
					if (response != null) {
						try {
							// The "update" field arrives as a string. For example, "1" parses to 1
							// and shows the dialog, while "0" does nothing.
							int update = Integer.parseInt(response.getString("update"));
							if (update != 0) {
								canUpdate = true;
								String title;
								String content;
								String negativeTips;
								String positiveTips;
								if (((Integer)SPUtil.get(WelcomeActivity.this,SettingKey.device_luaguage,0)) == 0) {
									title = "Version Update";
									content = "There is a new version, whether to download?";
									negativeTips = "Later on";
									positiveTips = "update now";
								} else {
									title = WelcomeActivity.this.getResources().getString(R.string.update_title);
									content = WelcomeActivity.this.getResources().getString(R.string.update_content);
									negativeTips = WelcomeActivity.this.getResources().getString(R.string.update_negative);
									positiveTips = WelcomeActivity.this.getResources().getString(R.string.update_positive);
								}
								ViewUtil.showAlertDialog(WelcomeActivity.this, 0, title, content, negativeTips, positiveTips, new MyDialogInterface() {
									@Override
									public void onPositiveButtonClick() {
										try {
											// The download is only queued when external storage is
											// mounted, since the APK is written to a public
											// external directory.
											if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
												mProgressDialog.show();
												final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
												String apkUrl = response.getString("url");
												Uri uri = Uri.parse(apkUrl);
												DownloadManager.Request request = new DownloadManager.Request(uri);
												request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
												request.setVisibleInDownloadsUi(true);
												request.setTitle(getString(R.string.app_name));
												request.setDestinationInExternalPublicDir("metro", "metro.apk");
												// The returned id is captured so the completion
												// receiver can tell this download apart from others.
												final long downloadId = downloadManager.enqueue(request); //把任务加到队列中
												IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
												BroadcastReceiver receiver = new BroadcastReceiver() {
													@Override
													public void onReceive(Context context, Intent intent) {
														// The progress dialog is hidden on any completed
														// download, before the id check.
														mProgressDialog.hide();
														long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
														// ACTION_DOWNLOAD_COMPLETE is sent for every
														// finished download on the device. The receiver
														// unregisters itself only when the id matches this
														// one.
														if (reference == downloadId) {
															WelcomeActivity.this.unregisterReceiver(this);
															Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
															// getUriForDownloadedFile returns null when the
															// download did not succeed, so a null here is
															// reported as a failure.
															if(fileUri==null){
																ToastUtils.show(WelcomeActivity.this,"下载失败，稍后重试");
															}else {
																ToastUtils.show(WelcomeActivity.this,"下载完成");
																// 下载完成后打开安装界面
																Intent install = new Intent(Intent.ACTION_VIEW);
																install.setDataAndType(fileUri, "application/vnd.android.package-archive");
																install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																context.startActivity(install);
															}
														}
													}
												};
												WelcomeActivity.this.registerReceiver(receiver, filter);
											}else{
												ToastUtils.show(WelcomeActivity.this,"存储空间不够");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNegativeButtonClick() {
										// Clearing the flag first matters: the retried doPullData
										// can then reach enterToCarDv and show the connect prompt
										// instead of staying silent.
										canUpdate = false;
										// init's doPullData already opened the player when connected.
										if (!mConnect) {
											mProgressDialog.show();
											doPullData();
										}
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * The dialog must exist before getVersion and doPullData run, because their callbacks show,
	 * hide or dismiss it. The two requests run in parallel, and neither waits for the other.
	 */
	private void init() {
		String loading;
		if (((Integer)SPUtil.get(WelcomeActivity.this,SettingKey.device_luaguage,0)) == 0) {
			loading = "loading";
		} else {
			loading = WelcomeActivity.this.getResources().getString(R.string.wait_along);
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(loading);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		getVersion();
		doPullData();
	}

	/**
	 * wifi自动连接失败
	 */
	public void wifiReconnectFalse() {
		// The flag must be false before enterToCarDv runs so it takes the prompt branch rather
		// than launching the player.
		mConnect = false;
		enterToCarDv();
		mProgressDialog.dismiss();
	}

	/**
	 * Connection chain: heartbeat, then time sync, then a current-state query, then a video-mode
	 * switch. Only a non-empty answer to the last request counts as connected. An empty heartbeat
	 * goes straight to the failure path. canUpdate suppresses the prompt only if the version
	 * response has already arrived by then.
	 */
	private void doPullData() {
		NetworkGet.netword(WelcomeActivity.this, Const.heartBeat, new Success() {
			@Override
			public void run(String result) {
				LogUtils.i("===Welcome心跳返回=" + result);
				if (!TextUtils.isEmpty(result)) {
					Utils.synchronizeDataTime(CarDvApplication.getInstance().main_context);
					NetworkGet.netword(CarDvApplication.instance,
							Const.queryCurrent, new Success() {
								@Override
								public void run(String resultCurrent) {
									NetworkGet.netword(CarDvApplication.instance,
											Const.videoModeChange, new Success() {
												@Override
												public void run(String resultCurrent) {
													// An empty answer here leaves mConnect unchanged and
													// opens nothing; only the progress dialog is
													// dismissed.
													if (!resultCurrent.equals("")) {
														wifiReconnect();
                                                    }
													mProgressDialog.dismiss();
												}
											});
								}
							});
				} else {
					wifiReconnectFalse();
				}
			}
		});
	}

	/**
	 * wifi自动连接成功
	 */
	public void wifiReconnect() {
		// The flag must be true before enterToCarDv so it opens the live player and socket.
		mConnect = true;
		enterToCarDv();
		mProgressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeInit();
	}

	private void onResumeInit() {
		// Binding happens on every resume and is paired with the unbind in onPause.
		AudioServiceController.getInstance().bindAudioService(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioServiceController.getInstance().unbindAudioService(this);
	}


	/**
	 * 检测记录仪连接状态，连接成功后开始录像
	 */
	private void queryConnectStatus() {
		NetworkGet.netword(WelcomeActivity.this, Const.heartBeat,
				new Success() {
					@Override
					public void run(String result) {
						// An empty heartbeat leaves mConnect untouched here, unlike doPullData.
						if (!TextUtils.isEmpty(result)) {
							CarDvApplication.getInstance().connectSocket();
							ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
									result.getBytes());
							XmlPullParser parser = Xml.newPullParser();
							String status = "";
							try {
								parser.setInput(tInputStringStream, "UTF-8");
								int eventType = parser.getEventType();
								// Walks the whole XML reply. Each Status element overwrites the
								// previous one, so the last one wins. A parse error keeps whatever
								// status was read so far, or "" if none was.
								while (eventType != XmlPullParser.END_DOCUMENT) {
									switch (eventType) {
										case XmlPullParser.START_TAG:
											String nodeName = parser.getName();

											if ("Status".equals(nodeName)) {
												status = parser.nextText();
											}
											break;
									}
									eventType = parser.next();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Only a status equal to Const.Success counts as connected. Recording
							// starts only after the post-connect preparation returns a non-empty
							// result.
							if (Const.Success.equals(status)) {
								mConnect = true;
								Utils.perpareJobAfterConnect(new Success() {
									@Override
									public void run(String result) {
										if (TextUtils.isEmpty(result)) {
											return;
										}

										NetworkGet.begainRecording(new Success() {
											@Override
											public void run(String result) {
											}
										});
									}
								});
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child activity reports a dropped camera socket through the boolean extra
		// "socketErrorInfo". Any request code is accepted.
		if (data != null) {
			boolean disConnect = data.getBooleanExtra("socketErrorInfo", false);
			if (disConnect) {
				socketDisconnect();
			}
		}
	}

	public void socketDisconnect() {
		mConnect = false;
	}

	private void registerWifiState() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mWifiBroadcastReceiver, iFilter);
	}

	private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if (TextUtils.isEmpty(actionString)) {
				return;
			}
			if (!actionString.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				return;
			}
			// A missing extra defaults to WIFI_STATE_UNKNOWN, which matches neither branch and
			// changes nothing.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			if (WifiManager.WIFI_STATE_DISABLED == wifiState) {
				mConnect = false;
			} else if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
				// Enabling Wi-Fi triggers a fresh Status query; disabling Wi-Fi only clears the
				// flag without querying.
				queryConnectStatus();
				Log.d(TAG, "WIFI_STATE_ENABLED");
			}
		}
	};

	private void enterToCarDv() {
		if (mConnect) {
			// The live stream address comes from DeviceSingleton; the socket is connected after
			// the player is started.
			DV_VidoPlayerActivity.start(CarDvApplication.getInstance(),
					DeviceSingleton.getSingleton().livingAddress(), null, 0, true);
			CarDvApplication.getInstance().connectSocket();
		} else {
			// 未连接dv(弹框提示)
			if (canUpdate) {
				// 当有版本更新时，不弹框
			} else {
				String title;
				String content;
				String positiveTips;
				if (((Integer)SPUtil.get(WelcomeActivity.this,SettingKey.device_luaguage,0)) == 0) {
					title = "prompt";
					content = "Pls turn on Matecam-X1 camera wifi firstly ,  set the WIFI connection successfully, then open  the APP.";
					positiveTips = "Confirm";
				} else {
					title = WelcomeActivity.this.getResources().getString(R.string.title_tip);
					content = WelcomeActivity.this.getResources().getString(R.string.select_connect_content);
					positiveTips = "确定";
				}
				String select_local = WelcomeActivity.this.getResources().getString(R.string.select_local_files);
				final CustomerDialog dia = new CustomerDialog(this);
				dia.builder()
						.setTitle(title)
						.setMsg(content)
						.setCancelable(true)
						.setPositiveButton(positiveTips, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dia.hide();
								// The positive button sends the user to system Wi-Fi settings to
								// join the camera network.
								startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
							}
						})
						.setNegativeButton(select_local, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The negative button marks the app as offline before opening the
								// local file picker.
								CarDvApplication.getInstance().isOffline = true;
								startActivity(new Intent(WelcomeActivity.this, LocalResourceSelectActivity.class));
							}
						})
						.show();
			}
		}
	}

	private final BroadcastReceiver updateAdvReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// startInit registers it, and only once the storage permission is granted.
		if (mConnReceiver != null) {
			unregisterReceiver(updateAdvReceiver);
		}
	}

	private void showNotification() {
		// Runs when the activity was launched from a notification. The bundle key is read exactly
		// as spelled, and an empty or missing URL falls back to Const.defaultLink.
		Bundle data = getIntent().getBundleExtra("notification_data");
		if (data != null) {
			String url = data.getString("noticifation_url");
			Intent intent = new Intent(this, CarDvMallActivity.class);
			if (TextUtils.isEmpty(url)) {
				url = Const.defaultLink();
			}
			intent.putExtra("adWebUrl", url);
			startActivity(intent);
		}
	}

	private void unregisterReceiver() {
		unregisterReceiver(mConnReceiver);
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Either mobile data or Wi-Fi being connected counts as online. needOpen is reset
			// before unregistering so the mall page opens only once.
			if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
				if (needOpen) {
					// 网络连接成功打开activity
					mProgressDialog.hide();
					Intent intenMall = new Intent(context, CarDvMallActivity.class);
					intenMall.putExtra("adWebUrl", Const.defaultLink());
					startActivity(intenMall);
					needOpen = false;
					unregisterReceiver(); // 取消网络状态监听
				}
			}
		}
	}
}
