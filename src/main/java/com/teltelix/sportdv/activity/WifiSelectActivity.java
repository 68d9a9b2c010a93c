/*
 * Lists nearby Wi-Fi networks and connects the phone to the one the user taps, using a saved
 * configuration or asking for a password, then checks that a camera answers on that network before
 * opening the live video player. Wi-Fi broadcasts arrive only between onResume and onPause, and
 * they drive updateConnectionState, which rebuilds the list and starts or pauses the periodic
 * Scanner. After a connect request, a countdown on the main handler checks the Wi-Fi state once
 * per second. Once connected, it sends a heartbeat, and a good status leads through two more
 * device requests to the player. Five ticks without success end with a toast.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.WiFiInfoAdapter;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.entity.WifiItemInfo;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.utils.WifiAdmin;
import com.teltelix.sportdv.view.CustomerDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.videolan.vlc.AudioServiceController;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import org.xmlpull.v1.XmlPullParser;

/**
 * The scanner and Wi-Fi manager are created in onCreate before onResume registers the receiver,
 * since the receiver's handling calls updateConnectionState, which uses both.
 */
public class WifiSelectActivity extends BaseActivity implements View.OnClickListener {

	static final String TAG = "WifiSelectActivity";
	public static final String TELTELIX_WIFISELECT_FINISH = "com.teltelix.wifiselect.finish";
	private ListView listView;
	private WifiAdmin wiFiAdmin;
	private IntentFilter mFilter;

	private WiFiInfoAdapter wifiInfoAdapter;
	/**
	 * Backs the list adapter. Entries are only replaced in place or appended, so a network that
	 * drops out of later scans stays listed.
	 */
	private ArrayList<WifiItemInfo> mWifiArray;
	/**
	 * Latest scan results with a non-empty SSID; setPassWord hands this list to AddWifiConfig
	 * together with the tapped SSID.
	 */
	private List<ScanResult> mScanList;
	private ScanResult mScanResult;
	private String wifiPassword = null;// WIFI密码
	/**
	 * Set on each item tap and read later by the password dialog, so the password goes with the
	 * last tapped network.
	 */
	private String wifiItemSSID = null;// WIFI名称
	private StringBuffer sb = new StringBuffer();
	private ImageView shexiangji_tu;
	private NetworkInfo.DetailedState mLastState;
	private Button wifiRefreshView;
	/**
	 * Countdown ticks left. startQueryCarDvStatus sets 5 and each tick subtracts one, so ticks 1
	 * to 4 test the connection and tick 5 (recLen 0) ends the attempt.
	 */
	private int recLen = 5;
	private static final int WIFI_CONNECTING = 1;
	private static final int WIFI_CONNECTED = 2;
	private static final int WIFI_CONNECT_FAILED = 3;

	private static final int REFRESH_WIFI = 2;

	private static final int COUNTDOWN_MESSAGE = 1;

	private Scanner mScanner;
	private static final int WIFI_RESCAN_INTERVAL_MS = 10 * 1000;

	private ProgressDialog mProgressDialog;
	/**
	 * Counts supplicant DISCONNECTED events since the last item tap: the first is ignored and
	 * every later one shows the password-error toast.
	 */
	private int mConnectCount;
	private CountDownThread mCountDownThread;
	private boolean mNeedFinish;
	private WifiManager mWifiManager;
	private final AtomicBoolean mConnected = new AtomicBoolean(false);

	/**
	 * Created on the main thread, so countdown ticks and list refreshes run on the same thread as
	 * the views they update.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COUNTDOWN_MESSAGE:
				Log.v(TAG, "start query recLen:" + recLen);
				recLen--;
				if (recLen > 0) {
					// Once the phone is on Wi-Fi the device is asked directly; queryConnectStatus
					// re-posts the tick itself on every failure, so the countdown keeps running.
					if (isWifiContected(WifiSelectActivity.this) == WIFI_CONNECTED) {
						Log.v(TAG, "queryConnectStatus");
						queryConnectStatus();
					} else {
						// Posting CountDownThread runs it on this handler's thread; it queues the
						// next COUNTDOWN_MESSAGE 1000 ms ahead, without blocking the thread.
						handler.post(mCountDownThread);
					}
				} else {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					// Timeout: only a state outside connecting and connected is reported as a
					// connection failure; otherwise the phone joined or is still joining, and the
					// device is reported as unsupported.
					int status = isWifiContected(WifiSelectActivity.this);
					if (status == WIFI_CONNECT_FAILED) {
						Log.d(TAG, "connect failed");
						Toast.makeText(WifiSelectActivity.this, R.string.connect_device_failed, Toast.LENGTH_LONG)
								.show();
					} else {
						Log.d(TAG, "connect sucess");
						Toast.makeText(WifiSelectActivity.this, R.string.unsupport_device, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case REFRESH_WIFI:
				updateAllNetWorkList();
				break;
			default:
				break;
			}
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Wi-Fi on/off changes are ignored here; updateConnectionState checks isWifiEnabled on
			// the next handled event.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				return;
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				// When already connected or the supplicant state is invalid, only the list and
				// scanner are refreshed, with no state that could pause scanning.
				if (mConnected.get() || !SupplicantState.isValidState(state)) {
					updateConnectionState(null);
				} else {
					updateConnectionState(WifiInfo.getDetailedStateOf(state));
					if (state.toString().equals("DISCONNECTED")) {
						// 第一次断开不提示，之后才提示密码错误
						if (mConnectCount < 1) {
							mConnectCount++;
						} else {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							Toast.makeText(WifiSelectActivity.this,
									WifiSelectActivity.this.getResources().getString(R.string.wifi_password_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				mConnected.set(networkInfo.isConnected());
				updateConnectionState(networkInfo.getDetailedState());
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				updateConnectionState(null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CarDvApplication.UpdateLanguage(getResources());
		setContentView(R.layout.activity_wifiselect);

		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.add_cardr_wifi));
		wiFiAdmin = new WifiAdmin(this);
		init();
		mWifiManager = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		mScanner = new Scanner();
		// The receiver is registered with this filter in onResume and removed in onPause, so
		// broadcasts arrive only while the activity is in the foreground.
		mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mFilter.addAction(TELTELIX_WIFISELECT_FINISH);

		shexiangji_tu = (ImageView) findViewById(R.id.shexiangji_tu);
		// Stored language 0, also the default when unset, picks the English picture; any other
		// value picks the other one.
		int languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
		if (languge == 0) {
			shexiangji_tu.setImageResource(R.drawable.androidtupian_en);
		} else {
			shexiangji_tu.setImageResource(R.drawable.androidtupian);
		}

		// An SSID handed in as wifiNameKey is removed from the saved configurations before the
		// list is shown.
		String ssidString = getIntent().getStringExtra("wifiNameKey");
		if(ssidString != null) {
			forget(ssidString);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioServiceController.getInstance().bindAudioService(this);
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioServiceController.getInstance().unbindAudioService(this);
		unregisterReceiver(mReceiver);
		// Drops the pending scan so Scanner stops rescanning while the activity is hidden; the
		// next handled broadcast after onResume restarts it through updateConnectionState.
		mScanner.removeMessages(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mNeedFinish) {
			finish();
		}
	}

	/**
	 * 初始化物件，及注册相关事件
	 */
	public void init() {
		wiFiAdmin.openWifi();
		mScanList = new ArrayList<ScanResult>();
		listView = (ListView) findViewById(R.id.listView);
		wifiRefreshView = (Button) findViewById(R.id.refresh_wifi);
		wifiRefreshView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				updateAllNetWorkList();
			}
			
		});

	}

	/**
	 * 刷新WiFi列表
	 */
	private void updateAllNetWorkList() {
		if (mWifiArray == null) {
			mWifiArray = new ArrayList<WifiItemInfo>();
		}
		if (sb != null) {
			sb = new StringBuffer();
		}

		// Requests a scan and refreshes saved configurations, then reads the results WifiAdmin
		// holds at that moment.
		wiFiAdmin.startScan();
		wiFiAdmin.updateConfiguration();
		List<android.net.wifi.ScanResult> mList = wiFiAdmin.getWifiList();
		if (null == mScanList) {
			mScanList = new ArrayList<ScanResult>();
		}
		if (null != mList) {
			mScanList.clear();
			for (int i = 0; i < mList.size(); i++) {
				ScanResult result = mList.get(i);
				// Networks with an empty SSID are left out of both lists.
				if (!TextUtils.isEmpty(result.SSID)) {
					mScanList.add(result);
				}
			}

		}
		if (null != mScanList) {

			for (int i = 0; i < mScanList.size(); i++) {
				mScanResult = mScanList.get(i);
				WifiItemInfo wifiInfo = new WifiItemInfo(mScanResult.BSSID, mScanResult.SSID,
						mScanResult.capabilities, mScanResult.level);
				// Lookup relies on WifiItemInfo equality. A match is replaced at the same index so
				// row order stays stable across refreshes; for example, an entry at index 3 stays
				// at 3 with its new signal level.
				int index = mWifiArray.indexOf(wifiInfo);
				if (index != -1) {
					mWifiArray.remove(index);
					mWifiArray.add(index, wifiInfo);
				} else {
					mWifiArray.add(mWifiArray.size(), wifiInfo);
				}
			}
			// Adapter and click listener are created on the first refresh only; later refreshes
			// just notify the adapter of the changed list.
			if (wifiInfoAdapter == null) {
				wifiInfoAdapter = new WiFiInfoAdapter(WifiSelectActivity.this, mWifiArray);
				listView.setAdapter(wifiInfoAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						wifiItemSSID = mWifiArray.get(position).getSSID();
						final String SSID = mWifiArray.get(position).getSSID();
						// Saved configurations keep the SSID in double quotes, so a network named
						// Cam is looked up as "Cam"; -1 means none is saved.
						final int wifiItemId = wiFiAdmin.IsConfiguration("\"" + SSID + "\"");// 判断是否配置

						// Resets the disconnect counter so the first DISCONNECTED of this new
						// attempt is ignored.
						mConnectCount = 0;
						if (wifiItemId != -1) {
							new CustomerDialog(WifiSelectActivity.this).builder().setTitle( SSID)
									.setMsg(getResources().getString(R.string.wifi_connect_device))
									.setCancelable(true)
									.setPositiveButton(getResources().getString(R.string.wifi_reconnect), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (wiFiAdmin.ConnectWifi(wifiItemId)) {
												mProgressDialog = ProgressDialog.show(WifiSelectActivity.this, null,
														getResources().getString(R.string.wifi_tip_connecting));
												startQueryCarDvStatus();
											}
										}
									}).setNegativeButton(getResources().getString(R.string.wifi_password_again), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									setPassWord();
								}
							}).show();

						} else {
							setPassWord();
						}

					}
				});
			}
			wifiInfoAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(WifiSelectActivity.this, getResources().getString(R.string.wifi_not_open),
					Toast.LENGTH_LONG).show();
		}
	}

	private void setPassWord() {
		new CustomerDialog(this, new CustomerDialog.CustomDialogListener() {
			@Override
			public void onConform(String password) {
				wifiPassword = password;
				if (wifiPassword != null) {
					// Builds and saves a configuration for the last tapped SSID; a result of -1 is
					// reported as a wrong password.
					int netId = wiFiAdmin.AddWifiConfig(mScanList, wifiItemSSID, wifiPassword);
					Log.e(TAG, "netId: " + netId);
					if (netId != -1) {
						wiFiAdmin.updateConfiguration();
						if(wiFiAdmin.ConnectWifi(netId)){
						mProgressDialog = ProgressDialog.show(WifiSelectActivity.this, null,
								getResources().getString(R.string.wifi_tip_connecting));
						startQueryCarDvStatus();
					}
					} else {
						Toast.makeText(WifiSelectActivity.this,
								getResources().getString(R.string.wifi_password_error), Toast.LENGTH_LONG).show();
					}
				}
			}
		}).builder().setTitle(getResources().getString(R.string.wifi_password_title)).setEditMode(true)
				.setCancelable(false).setPositiveButton(getResources().getString(R.string.conform), null)
				.setNegativeButton(getResources().getString(R.string.cancel), new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	private void startQueryCarDvStatus() {
		if (mCountDownThread == null) {
			mCountDownThread = new CountDownThread();
		}
		// Resetting recLen and dropping any queued tick gives a repeated attempt a full
		// five-second window. The first tick is queued from a new thread, one second ahead.
		recLen = 5;
		handler.removeMessages(COUNTDOWN_MESSAGE);
		new Thread(mCountDownThread).start();
	}
	
	public void forget(String ssidString) {

		// Every double quote is removed before the lookup, so "Cam" and Cam find the same
		// configuration.
		WifiConfiguration wc = wiFiAdmin.getConfiguration(ssidString.replaceAll("\"", ""));
		if (wc != null) {
			int netId = wc.networkId;
			wiFiAdmin.forget(netId, null);
		}
	}

	/**
	 * Sends the heartbeat request; an empty reply or a bad status re-posts the countdown tick, so
	 * retries continue until recLen runs out.
	 */
	private void queryConnectStatus() {
		NetworkGet.netword(this, Const.heartBeat, new Success() {
			@Override
			public void run(String response) {
				LogUtils.i("===WifiSelectActivity心跳返回==" + response);
				if (!TextUtils.isEmpty(response)) {
					CarDvApplication.getInstance().connectSocket();
					ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(response.getBytes());
					XmlPullParser tXmlPullParser = Xml.newPullParser();
					String status = "";
					try {
						tXmlPullParser.setInput(tInputStringStream, "UTF-8");
						// Walks the whole reply. If several Status tags appear, the last one wins;
						// a missing tag or a parse error leaves status empty, which takes the
						// retry branch.
						for (int event = tXmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = tXmlPullParser
								.next()) {
							switch (event) {
							case XmlPullParser.START_TAG: {
								String tag = tXmlPullParser.getName();
								if ("Status".equals(tag)) {
									status = tXmlPullParser.nextText();
								}
								break;
							}
							default:
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d(TAG, "status:" + status);
					// Only a Status of "0" moves on to queryCurrent and videoModeChange. Unless
					// queryCurrent fails, no further countdown tick is posted from this branch, so
					// the timeout no longer runs.
					if (Const.Success.equals(status)) {

						NetworkGet.netword(CarDvApplication.getInstance(), Const.queryCurrent, new Success() {

							@Override
							public void run(String response) {
								if (!TextUtils.isEmpty(response)) {
									NetworkGet.netword(CarDvApplication.getInstance(), Const.videoModeChange,
											new Success() {
												@Override
												public void run(String response) {
													// Success path: the dialog is closed and queued
													// ticks are removed so no later tick shows a timeout
													// toast, then device time and preview quality are
													// synchronized before the player opens. The
													// videoModeChange reply itself is not checked.
													if (mProgressDialog != null) {
														mProgressDialog.dismiss();
													}
													handler.removeMessages(COUNTDOWN_MESSAGE);
													Utils.synchronizeDataTime(CarDvApplication.getInstance().main_context);
													Utils.synchronizePreviewQuality(CarDvApplication.getInstance().main_context);
													enterToPreviewActivity();
												}
											});
								} else {
									// An empty queryCurrent reply falls back to the countdown,
									// whose next tick checks the Wi-Fi state and the heartbeat
									// again.
									handler.post(mCountDownThread);
								}
							}
						});

					} else {
						handler.post(mCountDownThread);
					}
				} else {
					Log.d(TAG, "response is null");
					handler.post(mCountDownThread);
				}
			}
		});
	}

	/**
	 * Not a thread: it only queues a COUNTDOWN_MESSAGE one second ahead, so it works whether run
	 * on a new thread or posted to the handler.
	 */
	public class CountDownThread implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			message.what = COUNTDOWN_MESSAGE;
			handler.sendMessageDelayed(message, 1000);
		}
	}

	public class refreshWifiThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				Message message = new Message();
				message.what = REFRESH_WIFI;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Rescans every 10 seconds on the main thread using message code 0. A success clears the
	 * failure count, and three failed startScan calls in a row show a toast and stop the cycle
	 * until resume or forceScan sends a new message.
	 */
	private class Scanner extends Handler {
		private int mRetry = 0;

		void resume() {
			// Does nothing if a scan is already queued, so repeated broadcasts do not stack scan
			// cycles.
			if (!hasMessages(0)) {
				sendEmptyMessage(0);
			}
		}

		void forceScan() {
			removeMessages(0);
			sendEmptyMessage(0);
		}

		void pause() {
			mRetry = 0;
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message message) {
			Log.v(TAG, "start Scan");
			if (mWifiManager.startScan()) {
				mRetry = 0;
			} else if (++mRetry >= 3) {
				mRetry = 0;
				Toast.makeText(WifiSelectActivity.this, R.string.wifi_fail_to_scan, Toast.LENGTH_LONG).show();
				return;
			}
			sendEmptyMessageDelayed(0, WIFI_RESCAN_INTERVAL_MS);
		}
	}

	private void updateConnectionState(NetworkInfo.DetailedState state) {
		if (!mWifiManager.isWifiEnabled()) {
			mScanner.pause();
		} else {
			// Scans pause while an IP address is being obtained; any other state, or none, resumes
			// them.
			if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				mScanner.pause();
			} else {
				mScanner.resume();
			}
			updateAllNetWorkList();
		}
	}
	

	private void enterToPreviewActivity() {
		DV_VidoPlayerActivity.start(CarDvApplication.getInstance(), DeviceSingleton.getSingleton().livingAddress(), null, 0, true);
	}

	/**
	 * Maps the Wi-Fi detailed state to a status code: CONNECTING and OBTAINING_IPADDR give
	 * WIFI_CONNECTING, CONNECTED gives WIFI_CONNECTED, and every other state, for example
	 * AUTHENTICATING or DISCONNECTED, gives WIFI_CONNECT_FAILED.
	 */
	public int isWifiContected(Context context) {
		int status = WIFI_CONNECTING;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Log.v(TAG, "isConnectedOrConnecting = " + wifiNetworkInfo.isConnectedOrConnecting());
		Log.d(TAG, "wifiNetworkInfo.getDetailedState() = " + wifiNetworkInfo.getDetailedState());
		if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR
				|| wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
			status = WIFI_CONNECTING;
		} else if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			status = WIFI_CONNECTED;
		} else {
			Log.d(TAG, "getDetailedState() == " + wifiNetworkInfo.getDetailedState());
			status = WIFI_CONNECT_FAILED;
		}
		return status;
	}
}
