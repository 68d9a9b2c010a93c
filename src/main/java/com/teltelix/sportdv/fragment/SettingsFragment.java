/*
 * Builds and drives the camera settings screen. Each row either opens a detail activity, many of
 * them SettingitemInfoActivity with a SETTING_TYPE extra, or, for the switches, sends a command
 * string to the camera through NetworkGet.netword and sets the switch from the reply. Each resume
 * queries the camera's current state, stores the parsed menu list in RequestConfigManager and sets
 * several switches from it; init reads that same cached list to give the TV and rotate switches
 * their first state. Unbinding, firmware update and system reset first pass through a
 * CustomerDialog confirmation. One shared ProgressDialog is shown before each request and hidden
 * in its callback, and the saved device language picks English or Chinese toasts.
 */
package com.teltelix.sportdv.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.AboutUsActivity;
import com.teltelix.sportdv.activity.CapturePicSizeActivity;
import com.teltelix.sportdv.activity.CyclicTimeActivity;
import com.teltelix.sportdv.activity.FeatureSelectActivity;
import com.teltelix.sportdv.activity.GSensorActivity;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.activity.StorageCapacityActivity;
import com.teltelix.sportdv.activity.VideoQualityActvity;
import com.teltelix.sportdv.activity.WifiPassWordActivity;
import com.teltelix.sportdv.activity.WifiSelectActivity;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.activity.SettingitemInfoActivity;
import com.teltelix.sportdv.dv.entity.MenuStatus;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.GetStatus;
import com.teltelix.sportdv.dv.utils.QueryCurrentStates;
import com.teltelix.sportdv.dv.utils.RequestConfigManager;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.entity.Status;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.ToastUtils;
import com.teltelix.sportdv.utils.XmlParserModel;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.view.SwitchView;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements View.OnClickListener itself, so every plain clickable row registers this fragment and
 * is dispatched by view id in one switch in onClick.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Key in the default SharedPreferences for the download switch; a missing entry reads as true,
	 * so the switch starts on until the user turns it off.
	 */
	public static final String DOWNLOAD_BIG_FILE = "download_big_file";
	private TextView mTv_cyclic_time;
	private TextView mTv_wifi_name;
	private LinearLayout mWifi_name_line;

	private TextView tv_language;// 语言切换?
	private TextView tv_rongliang; // 存储容量

	private TextView mTv_wifi_password;
	private SwitchView tv_switch;
	private TextView tv_Auto_power_off; // 自动关机
	private TextView tv_Artificial_l_f;
	private TextView date_format; // 日期格式
	private TextView tv_shipinzl; // 视频质量
	private TextView Video_output; // 视频制式
	private TextView Sharpness;
	private TextView Video_fov;
	private TextView Exposure;
	private TextView Contrast;
	private TextView Saturation;
	private TextView Color_Options;
	private TextView White_Balance;
	private TextView Format_card;
	private TextView Firmware_Update;
	private TextView about;

	private Button mbtn_tuchu;
	private Button mbtn_jiechubButton;
	private TextView mTv_capture_size;
	/**
	 * Cleared on each resume and set true once a non-empty current-status reply has been parsed.
	 */
	private boolean mGetStatus = false;
	/** The device language this page was built in. */
	private Integer builtLanguage;
	/**
	 * Kept in a field so the text watcher inside the dialog can reach the dialog's own edit text
	 * after the builder chain has returned.
	 */
	private CustomerDialog wifiDialog;
	/**
	 * Last SSID read by getConnectWifiSsid; it keeps its earlier value when the connection info is
	 * null or reading it throws, and reconnectWifi passes it on to WifiSelectActivity.
	 */
	private String wifiNameString;
	private LinearLayout btn_back;

	private ImageView mImg_return;

	private IntentFilter mIntentFilter;

	/**
	 * NetworkInfo carried by the latest network-state broadcast handled by mReceiver.
	 */
	private NetworkInfo mNetworkInfo;

	/**
	 * Created lazily on the first status query and then filled field by field from the Status tags
	 * of each reply.
	 */
	private Status mCurrentStatus;

	/**
	 * One dialog shared by all requests: each request shows it and its callback hides it, so
	 * requests that overlap share the same dialog.
	 */
	private ProgressDialog mProgressDialog;

	private SwitchView audioSwitchView, motionSwitchView, downSwitchView;

	private SwitchView recordSwitchView;

	private TextView tv_help;

	private TextView park_detectionView;

	private TextView mTv_sensitivity;

	/**
	 * Sets the record switch from DeviceSingleton.isRecording each time a broadcast with action
	 * "recordState" arrives; registerReceiver attaches it to the host activity.
	 */
	private BroadcastReceiver recordStateReceiver;
	/**
	 * Used in two ways: handleMessage starts a firmware update request when a message carries
	 * uploadFileResult true, and systemReset posts a delayed status query through it.
	 */
	private Handler delayHandler;

	/**
	 * Selection bounds read in afterTextChanged of the SSID dialog and used to cut the character
	 * just typed.
	 */
	private int editStart;
	private int editEnd;
	/**
	 * Text before the current edit, saved by beforeTextChanged; afterTextChanged measures this
	 * snapshot, not the edited text, against the limit.
	 */
	private CharSequence textCharSequence;
	private SwitchView Rotate_Photos_switch;
	/**
	 * The SSID check compares against charMaxNum-7, so with 32 it trips when the text before an
	 * edit is longer than 25 characters.
	 */
	private final int charMaxNum = 32;// wifi名称最大长度；
	/**
	 * Applies the saved language before inflating so the layout's strings come out in that
	 * language, and records the device language this view was built in for the check in onResume;
	 * a missing device_luaguage entry reads as 0.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CarDvApplication.UpdateLanguage(getResources());// 根据配置 更新语言；
		builtLanguage = (Integer) SPUtil.get(getActivity(), SettingKey.device_luaguage, 0);
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		init(view);
		testUploadFile();
		return view;
	}

	/**
	 * Runs on every return to the page: refreshes the language, starts an asynchronous status
	 * query whose reply sets switches later, and shows the currently connected SSID.
	 */
	@Override
	public void onResume() {
		CarDvApplication.UpdateLanguage(getResources());// 根据配置 更新语言；
		// Called before super.onResume; the reply arrives asynchronously, so switches set from it
		// may change after the page is already visible.
		queryCurrentStatus(getActivity());
		super.onResume();
		mTv_wifi_name.setText(getConnectWifiSsid());
		mGetStatus = false;
		Integer tag = (Integer) SPUtil.get(getActivity(), SettingKey.updateLuaguage, 0);
		// A positive value finishes the host activity when the language changed since this page
		// was built. The flag is written back as 1, not 0, so it stays positive for later checks.
		if (tag > 0 && !builtLanguage.equals(SPUtil.get(getActivity(), SettingKey.device_luaguage, 0))) {
			SPUtil.putAndApply(getActivity(), SettingKey.updateLuaguage, 1);
			getActivity().finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds every row to its view and listener; it must run after inflation and before onResume,
	 * since onResume and the request callbacks use the fields set here, such as mTv_wifi_name, the
	 * switches and mProgressDialog.
	 */
	public void init(View mainView) {
		Firmware_Update = (TextView)
				mainView.findViewById(R.id.Firmware_Update);
		Firmware_Update.setOnClickListener(this);
		btn_back = (LinearLayout) mainView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_language = (TextView) mainView.findViewById(R.id.tv_language);
		tv_language.setOnClickListener(this);
		tv_Auto_power_off = (TextView) mainView.findViewById(R.id.tv_Auto_power_off);
		tv_Auto_power_off.setOnClickListener(this);
		tv_Artificial_l_f = (TextView) mainView.findViewById(R.id.tv_Artificial_l_f);
		tv_Artificial_l_f.setOnClickListener(this);
		tv_switch = (SwitchView) mainView.findViewById(R.id.tv_switch);
		// Reads the menu list cached by the last status query; with no 8807 entry the switch keeps
		// its layout state, and statuses other than "0" and "1" also leave it unchanged.
		MenuStatus tv_menuStatus = RequestConfigManager.getSingleton().menueList.get("8807");
		String status = "";
		// SwitchView states: 1 = off, 4 = on
		if (tv_menuStatus != null) {
			status = tv_menuStatus.getStatus();
			if ("0".equals(status))// 关闭
				tv_switch.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
			else if ("1".equals(status))// 打开
				tv_switch.toggleSwitch(SwitchView.STATE_SWITCH_ON);
		}
		// The callbacks only send the request; tv_StatusRequest sets the switch from the camera's
		// reply.
		tv_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View view) {
				tv_StatusRequest(1);
			}

			@Override
			public void toggleToOff(View view) {
				tv_StatusRequest(0);
			}
		});
		Rotate_Photos_switch = (SwitchView) mainView.findViewById(R.id.Rotate_Photos_switch);
		// Same pattern as the 8807 entry above, for the rotate switch: only "0" and "1" change its
		// state.
		MenuStatus rotate_status = RequestConfigManager.getSingleton().menueList.get("8805");
		if (rotate_status != null) {
			status = rotate_status.getStatus();
			if ("0".equals(status))// 关闭
				Rotate_Photos_switch.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
			else if ("1".equals(status))// 打开
				Rotate_Photos_switch.toggleSwitch(SwitchView.STATE_SWITCH_ON);
		}
		// Rotate_Photos_switchRquest sends the value and, on success, keeps the cached 8805 entry
		// in step.
		Rotate_Photos_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View view) {
				Rotate_Photos_switchRquest(1);
			}

			@Override
			public void toggleToOff(View view) {
				Rotate_Photos_switchRquest(0);
			}

		});
		date_format = (TextView) mainView.findViewById(R.id.date_format);
		date_format.setOnClickListener(this);
		Video_output = (TextView) mainView.findViewById(R.id.Video_output);
		Video_output.setOnClickListener(this);
		Sharpness = (TextView) mainView.findViewById(R.id.Sharpness);
		Sharpness.setOnClickListener(this);
		Video_fov = (TextView) mainView.findViewById(R.id.Video_fov);
		Video_fov.setOnClickListener(this);
		Exposure = (TextView) mainView.findViewById(R.id.Exposure);
		Exposure.setOnClickListener(this);
		Contrast = (TextView) mainView.findViewById(R.id.Contrast);
		Contrast.setOnClickListener(this);
		Saturation = (TextView) mainView.findViewById(R.id.Saturation);
		Saturation.setOnClickListener(this);
		Color_Options = (TextView) mainView.findViewById(R.id.Color_Options);
		Color_Options.setOnClickListener(this);
		White_Balance = (TextView) mainView.findViewById(R.id.White_Balance);
		White_Balance.setOnClickListener(this);
		Format_card = (TextView) mainView.findViewById(R.id.Format_card);
		Format_card.setOnClickListener(this);
		about = (TextView) mainView.findViewById(R.id.about);
		about.setOnClickListener(this);
		tv_rongliang = (TextView) mainView.findViewById(R.id.tv_rongliang);
		// The storage, video-quality and cyclic-time rows are hidden but keep their click
		// listeners, so making one visible again brings back its onClick case.
		tv_rongliang.setVisibility(View.GONE);
		tv_rongliang.setOnClickListener(this);
		tv_shipinzl = (TextView) mainView.findViewById(R.id.tv_shipinzl);
		tv_shipinzl.setVisibility(View.GONE);
		tv_shipinzl.setOnClickListener(this);
		mTv_cyclic_time = (TextView) mainView.findViewById(R.id.cyclic_time);
		mTv_cyclic_time.setVisibility(View.GONE);
		mTv_cyclic_time.setOnClickListener(this);

		mTv_capture_size = (TextView) mainView.findViewById(R.id.capture_pic_size);
		mTv_capture_size.setOnClickListener(this);

		mTv_sensitivity = (TextView) mainView.findViewById(R.id.mv_gensor);
		mTv_sensitivity.setOnClickListener(this);

		mTv_wifi_name = (TextView) mainView.findViewById(R.id.wifi_name);
		mWifi_name_line = (LinearLayout) mainView.findViewById(R.id.wifi_name_line);
		mWifi_name_line.setOnClickListener(this);
		mTv_wifi_password = (TextView) mainView.findViewById(R.id.wifi_password);
		mTv_wifi_password.setOnClickListener(this);

		// Also the target of queryDeviceVersion, which writes the device version into this text.
		tv_help = (TextView) mainView.findViewById(R.id.tv_help);
		mImg_return = (ImageView) mainView.findViewById(R.id.ibtn_return);

		// Created once per view with the wait message; setCancelable(false) stops Back from
		// dismissing it while a request is outstanding.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCancelable(false);

		mImg_return.setOnClickListener(this);
		audioSwitchView = (SwitchView) mainView.findViewById(R.id.check_audio);
		// Each toggle goes through updateMovieAudio, which stops recording before sending the
		// audio value.
		audioSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View view) {
				updateMovieAudio(1);
			}

			@Override
			public void toggleToOff(View view) {
				updateMovieAudio(0);
			}

		});
		recordSwitchView = (SwitchView) mainView.findViewById(R.id.record_switch);
		// The command digit is the inverse of the switch: turning on appends "0" to
		// Const.Auto_Recode and turning off appends "1".
		recordSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View view) {
				mProgressDialog.show();
				NetworkGet.netword(getActivity(), Const.Auto_Recode + "0", new Success() {

					@Override
					public void run(String response) {
						XmlParserModel parserModel = new XmlParserModel(response);
						// Either Const.Success or NetworkGet.RESP_GOON counts as accepted; the
						// switch is then set on and DeviceSingleton.movie_audio to 1, while any
						// other result puts the switch back off and shows the error.
						if (parserModel.resultString.equals(Const.Success) || parserModel.resultString.equals(NetworkGet.RESP_GOON)) {
							Integer languge = (Integer) SPUtil.get(getActivity(), SettingKey.device_luaguage, 0);
							if (languge == 0) {
								ToastUtils.show(getActivity(), "Successful modification！");
							} else {
								ToastUtils.show(getActivity(), "修改成功！");
							}
							recordSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_ON);
							DeviceSingleton.getSingleton().movie_audio = 1;
						} else {
							recordSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
							showErrorMsg();
						}
						// Hidden in both branches, so the dialog never stays up once a reply has
						// been parsed.
						mProgressDialog.hide();
					}
				});
			}

			@Override
			public void toggleToOff(View view) {
				mProgressDialog.show();
				NetworkGet.netword(getActivity(), Const.Auto_Recode + "1", new Success() {

					@Override
					public void run(String response) {
						XmlParserModel parserModel = new XmlParserModel(response);
						// Mirror of the on case: an accepted reply sets the switch off and
						// movie_audio to 0, any other result turns the switch back on.
						if (parserModel.resultString.equals(Const.Success) || parserModel.resultString.equals(NetworkGet.RESP_GOON)) {
							recordSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
							DeviceSingleton.getSingleton().movie_audio = 0;
						} else {
							recordSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_ON);
							showErrorMsg();
						}
						mProgressDialog.hide();
					}
				});
			}

		});
		motionSwitchView = (SwitchView) mainView.findViewById(R.id.motion_detection);
		// updateMotionDetection sends nothing when the requested value already equals
		// DeviceSingleton.motion_detection.
		motionSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View view) {
				updateMotionDetection(1);
			}

			@Override
			public void toggleToOff(View view) {
				updateMotionDetection(0);
			}

		});
		park_detectionView = (TextView) mainView.findViewById(R.id.park_detection);
		park_detectionView.setOnClickListener(this);
		downSwitchView = (SwitchView) mainView.findViewById(R.id.check_download);
		// Local preference only; no camera command is sent for this switch, and a missing key
		// reads as on.
		boolean download = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(DOWNLOAD_BIG_FILE, true);
		downSwitchView.toggleSwitch(download ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF);
		downSwitchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(View view) {
				// The switch is set explicitly before saving; commit writes synchronously, so the
				// value is on disk when the callback returns.
				downSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_ON);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(DOWNLOAD_BIG_FILE, true);
				editor.commit();
			}

			@Override
			public void toggleToOff(View view) {
				downSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(DOWNLOAD_BIG_FILE, false);
				editor.commit();
			}

		});
		mbtn_tuchu = (Button) mainView.findViewById(R.id.btn_tuchu);
		mbtn_tuchu.setOnClickListener(this);
		mbtn_jiechubButton = (Button) mainView.findViewById(R.id.btn_jiechu);
		mbtn_jiechubButton.setOnClickListener(this);
		recordStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				recordSwitchView.toggleSwitch(DeviceSingleton.getSingleton().isRecording ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF);
			}
		};
		// Created inside init on the main thread, so its messages and posted runnables run on the
		// UI thread.
		delayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A message without the uploadFileResult extra reads as false and sends nothing.
				boolean result = msg.getData().getBoolean("uploadFileResult");
				if (result) {
					NetworkGet.netword(getActivity(), Const.firmwareUpdate, new Success() {

						@Override
						public void run(String response) {
							XmlParserModel parserModel = new XmlParserModel(response);
							if ((parserModel.getStatus().equals(Const.Success))) {
							}
						}
					});
				}
			}
		};
	}

	/**
	 * Sends Const.TV_STATUS with value (0 or 1 from the switch) appended and sets tv_switch from
	 * the reply. An empty reply shows the generic error and leaves the switch as the user left it;
	 * a GetStatus result of 0 keeps the requested state; any other status moves the switch to the
	 * opposite state. For example, value 1 with status 2 shows the failure toast and turns the
	 * switch off.
	 */
	private void tv_StatusRequest(final int value) {

		mProgressDialog.show();
		NetworkGet.netword(getActivity(), Const.TV_STATUS + value, new Success() {

			@Override
			public void run(String response) {
				// Hidden first, so every branch below, the empty-reply one included, ends with the
				// dialog gone.
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					showErrorMsg();
				} else {
					Integer languge = (Integer) SPUtil.get(getActivity(), SettingKey.device_luaguage, 0);
					Integer status = GetStatus.getStatus(response);
					if (status == 0) {
						if (languge == 0) {
							ToastUtils.show(getActivity(), "Successful modification！");
						} else {
							ToastUtils.show(getActivity(), "修改成功！");
						}
						if (value == 0)
							tv_switch.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
						else if (value == 1)
							tv_switch.toggleSwitch(SwitchView.STATE_SWITCH_ON);
						// Keeps the cached 8807 entry, when the camera reported one, in step with
						// the device, so a rebuilt view shows the new state before the next status
						// query.
						MenuStatus tvStatus = RequestConfigManager.getSingleton().menueList.get("8807");
						if (tvStatus != null)
							tvStatus.setStatus("" + value);
					} else {
						if (languge == 0) {
							ToastUtils.show(getActivity(), "Modify failed！");
						} else {
							ToastUtils.show(getActivity(), "修改失败！");
						}
						if (value == 0)
							tv_switch.toggleSwitch(SwitchView.STATE_SWITCH_ON);
						else if (value == 1)
							tv_switch.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
					}
				}

			}

		});

	}

	/**
	 * Same flow as tv_StatusRequest but with Const.Rotate_Photos; on a nonzero status it only
	 * shows the failure toast and does not move the switch back.
	 */
	private void Rotate_Photos_switchRquest(final int value) {
		mProgressDialog.show();
		NetworkGet.netword(getActivity(), Const.Rotate_Photos + value, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					showErrorMsg();
				} else {
					Integer languge = (Integer) SPUtil.get(getActivity(), SettingKey.device_luaguage, 0);
					Integer status = GetStatus.getStatus(response);
					if (status == 0) {
						if (languge == 0) {
							ToastUtils.show(getActivity(), "Successful modification！");
						} else {
							ToastUtils.show(getActivity(), "修改成功！");
						}
						if (value == 0)
							Rotate_Photos_switch.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
						else if (value == 1)
							Rotate_Photos_switch.toggleSwitch(SwitchView.STATE_SWITCH_ON);
						// Keeps the cached 8805 entry, when the camera reported one, in step with
						// the device after a successful change.
						MenuStatus rotateStatus = RequestConfigManager.getSingleton().menueList.get("8805");
						if (rotateStatus != null)
							rotateStatus.setStatus("" + value);
					} else {
						if (languge == 0) {
							ToastUtils.show(getActivity(), "Modify failed！");
						} else {
							ToastUtils.show(getActivity(), "修改失败！");
						}
					}
				}
			}
		});
	}

	/**
	 * Dispatches every click registered with this fragment by view id. Most rows just open an
	 * activity; the ones using SettingitemInfoActivity differ only by the SETTING_TYPE number each
	 * case passes, such as 0 for the language row and 5 for Sharpness.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_return:
			// The cast takes the host to be MainSlidingActivity; the null check covers a fragment
			// that is no longer attached.
			MainSlidingActivity activity = (MainSlidingActivity) getActivity();
			if (activity != null) {
				activity.showLeftRightSlidingMenu();
			}
			break;
		case R.id.wifi_password:
			Intent intent = new Intent(getActivity(), WifiPassWordActivity.class);
			Bundle wifiBundle = new Bundle();
			// Passes the SSID read at click time, or the last one seen if it cannot be read now.
			wifiBundle.putString("wifiNameKey", getConnectWifiSsid());
			intent.putExtras(wifiBundle);
			startActivity(intent);
			break;
		case R.id.btn_back:
			getActivity().finish();
			break;
		case R.id.wifi_name_line:
			// The confirm callback receives the typed SSID and sends it through updateSSID; the
			// button listeners passed below do nothing themselves.
			wifiDialog = new CustomerDialog(getActivity(), new CustomerDialog.CustomDialogListener() {

				@Override
				public void onConform(String ssid) {
					updateSSID(ssid);
				}
			}).builder().setTitle(getResources().getString(R.string.wifi_name))
					.setEditText(getConnectWifiSsid()).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).setTextListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							// Captures the text as it is before each edit so afterTextChanged can
							// measure it.
							textCharSequence = s;
						}

						@Override
						public void afterTextChanged(Editable s) {

							editStart = wifiDialog.getEditText().getSelectionStart();
							editEnd = wifiDialog.getEditText().getSelectionEnd();
							// The field settles at 26 characters: typing a 27th sees a previous
							// length of 26, over 25, and deletes the one character before the
							// cursor.
							if (textCharSequence.length() > charMaxNum-7) {
								Toast.makeText(getActivity(), getResources().getString(R.string.wifi_name_alert), Toast.LENGTH_SHORT)
										.show();
								s.delete(editStart - 1, editEnd);
								wifiDialog.getEditText().setText(s);
								// setText moves the cursor, so it is placed again at the end of
								// the text.
								wifiDialog.getEditText().setSelection(wifiDialog.getEditText().getText().length());
							}
						}
					});
			wifiDialog.show();

			break;
		case R.id.tv_language:
			Intent languageIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			languageIntent.putExtra("SETTING_TYPE", 0);
			startActivity(languageIntent);
			break;
		case R.id.park_detection:
			Intent parkIntent = new Intent(getActivity(), GSensorActivity.class);
			// Opens the same GSensorActivity as the mv_gensor row, but with parkDetection set to
			// true.
			parkIntent.putExtra("parkDetection", true);
			startActivity(parkIntent);
			break;
		case R.id.tv_rongliang:
			// Counts stay 0 when the host has no resource fragment yet.
			int photoNum = 0, videoNum = 0;
			MainSlidingActivity mainSlidingActivity = (MainSlidingActivity) getActivity();
			ResGroupFragment resGroupFragment = mainSlidingActivity.getResGroupFragment();
			if (resGroupFragment != null) {
				photoNum = resGroupFragment.getPhotoSize();
				videoNum = resGroupFragment.getVideoSize();
			}
			Intent rongliangIntent = new Intent(getActivity(), StorageCapacityActivity.class);
			rongliangIntent.putExtra("photo_num", photoNum);
			rongliangIntent.putExtra("video_num", videoNum);
			startActivity(rongliangIntent);
			break;
		case R.id.tv_Auto_power_off:
			Intent shutdownIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			shutdownIntent.putExtra("SETTING_TYPE", 2);
			startActivity(shutdownIntent);
			break;

		case R.id.tv_shipinzl:
			Intent videoIntent = new Intent(getActivity(), VideoQualityActvity.class);
			startActivity(videoIntent);
			break;
		case R.id.tv_Artificial_l_f:
			Intent artificial_l_fIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			artificial_l_fIntent.putExtra("SETTING_TYPE", 3);
			startActivity(artificial_l_fIntent);
			break;
		case R.id.date_format:
			Intent date_formatIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			date_formatIntent.putExtra("SETTING_TYPE", 4);
			startActivity(date_formatIntent);
			break;
		// Video_output passes 11 and Video_fov 12, next to the 5 to 10 used by the image rows
		// below.
		case R.id.Video_output:
			Intent Video_outputIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			Video_outputIntent.putExtra("SETTING_TYPE", 11);
			startActivity(Video_outputIntent);
			break;
		case R.id.Video_fov:
			Intent Video_fov = new Intent(getActivity(), SettingitemInfoActivity.class);
			Video_fov.putExtra("SETTING_TYPE", 12);
			startActivity(Video_fov);
			break;
		case R.id.Sharpness:
			Intent SharpnessIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			SharpnessIntent.putExtra("SETTING_TYPE", 5);
			startActivity(SharpnessIntent);
			break;
		case R.id.Exposure:
			Intent ExposureIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			ExposureIntent.putExtra("SETTING_TYPE", 6);
			startActivity(ExposureIntent);
			break;
		case R.id.Contrast:
			Intent ContrastIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			ContrastIntent.putExtra("SETTING_TYPE", 7);
			startActivity(ContrastIntent);
			break;
		case R.id.Saturation:
			Intent SaturationIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			SaturationIntent.putExtra("SETTING_TYPE", 8);
			startActivity(SaturationIntent);
			break;
		case R.id.Color_Options:
			Intent Color_OptionsIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			Color_OptionsIntent.putExtra("SETTING_TYPE", 9);
			startActivity(Color_OptionsIntent);
			break;
		case R.id.White_Balance:
			Intent White_BalanceIntent = new Intent(getActivity(), SettingitemInfoActivity.class);
			White_BalanceIntent.putExtra("SETTING_TYPE", 10);
			startActivity(White_BalanceIntent);
			break;
		case R.id.Format_card:
			// Same as the storage row: opens StorageCapacityActivity with the current photo and
			// video counts.
			int photoNum1 = 0, videoNum1 = 0;
			MainSlidingActivity mainSlidingActivity1 = (MainSlidingActivity) getActivity();
			ResGroupFragment resGroupFragment2 = mainSlidingActivity1.getResGroupFragment();
			if (resGroupFragment2 != null) {
				photoNum1 = resGroupFragment2.getPhotoSize();
				videoNum1 = resGroupFragment2.getVideoSize();
			}
			Intent Format_cardIntent = new Intent(getActivity(), StorageCapacityActivity.class);
			Format_cardIntent.putExtra("photo_num", photoNum1);
			Format_cardIntent.putExtra("video_num", videoNum1);
			startActivity(Format_cardIntent);
			break;
		case R.id.about:
			Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.Firmware_Update:
			updateWareClick();
			break;
		case R.id.cyclic_time:
			Intent cyclic_timeIntent = new Intent(getActivity(), CyclicTimeActivity.class);
			startActivity(cyclic_timeIntent);
			break;
		case R.id.capture_pic_size:
			Intent capture_pic_sizeIntent = new Intent(getActivity(), CapturePicSizeActivity.class);
			startActivity(capture_pic_sizeIntent);
			break;
		case R.id.mv_gensor:
			Intent gsensorIntent = new Intent(getActivity(), GSensorActivity.class);
			startActivity(gsensorIntent);
			break;
		case R.id.tv_help:
			Intent help = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(help);
			break;
		case R.id.btn_jiechu:
			unBind();
			break;
		case R.id.btn_tuchu:
			systemResetClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation; only the positive button goes on to queryUnbind.
	 */
	private void unBind() {
		new CustomerDialog(getActivity()).builder()
				.setTitle(getResources().getString(R.string.tip))
				.setMsg(getResources().getString(R.string.query_jiechu))
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						queryUnbind();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				})
				.show();
	}

	/**
	 * Clears the saved hdid and cardv_register entries, has the application ignore the socket
	 * disconnect that follows and cancel the download service, then opens FeatureSelectActivity
	 * and shows the success toast.
	 */
	private void queryUnbind() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("hdid", "");
		editor.putString("cardv_register", "");
		editor.commit();
		CarDvApplication.getInstance().setIgnoreDisconnectSocket(true);
		CarDvApplication.getInstance().cancleDownloadService();
		Intent intent = new Intent(getActivity(), FeatureSelectActivity.class);
		startActivity(intent);
		Toast.makeText(getActivity(), getResources().getString(R.string.jiechu_success), Toast.LENGTH_SHORT).show();

	}

	/**
	 * Attaches recordStateReceiver to the host activity for broadcasts with action "recordState".
	 */
	private void registerReceiver() {
		IntentFilter iFilter = new IntentFilter("recordState");
		getActivity().registerReceiver(recordStateReceiver, iFilter);
	}

	/**
	 * Requests Const.deviceVersion and writes the text of each String element into tv_help after
	 * the device_version label, so with several String elements the last one wins. An empty reply
	 * changes nothing, and a parse error stops at the point reached.
	 */
	private void queryDeviceVersion() {
		NetworkGet.netword(getActivity(), Const.deviceVersion, new Success() {

			@Override
			public void run(String response) {
				if (!TextUtils.isEmpty(response)) {
					ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(response.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(tInputStringStream, "UTF-8");
						int type = parser.getEventType();
						while (type != XmlPullParser.END_DOCUMENT) {
							switch (type) {
							case XmlPullParser.START_TAG:
								String startName = parser.getName();
								if (("String").equals(startName)) {
									String resultString = parser.nextText();
									tv_help.setText(getResources().getString(R.string.device_version) + "：" + resultString);
								}
								break;
							}
							type = parser.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Fetches the camera's current state and applies it in two passes: QueryCurrentStates saves
	 * the raw XML and replaces RequestConfigManager's menu list, then a pull parser walks the same
	 * reply, pairing each Status with the Cmd read before it. The Cmd text stays until the next
	 * Cmd; most branches clear it so a second Status under the same Cmd matches nothing, but 2016
	 * and 2006 leave it set.
	 */
	private void queryCurrentStatus(Context context) {
		if (mCurrentStatus == null) {
			mCurrentStatus = new Status();

		}
		NetworkGet.netword(context, Const.queryCurrent, new Success() {

			@Override
			public void run(String response) {
				if (!TextUtils.isEmpty(response)) {

					QueryCurrentStates querystates = QueryCurrentStates.newInstance();
					querystates.saveXMLString(response);// 记录状态

					// Replaced before parsing, so the 8804 lookup below and any later init read
					// this reply's entries.
					RequestConfigManager.getSingleton().menueList = querystates.getMenuStatusList();

					ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(response.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					String cmd = null;
					DeviceSingleton deviceSingleton = DeviceSingleton.getSingleton();
					try {
						parser.setInput(tInputStringStream, "UTF-8");
						int type = parser.getEventType();
						while (type != XmlPullParser.END_DOCUMENT) {
							switch (type) {
							case XmlPullParser.START_TAG:
								String startName = parser.getName();
								if (("Cmd").equals(startName)) {
									cmd = parser.nextText();
								} else if (("Status").equals(startName)) {
									if (("1002").equals(cmd)) {
										// For <Cmd>1002</Cmd><Status>3</Status>, capture_size
										// becomes 3 in both mCurrentStatus and DeviceSingleton; a
										// non-numeric status throws and ends parsing.
										mCurrentStatus.capture_size = Integer.parseInt(parser.nextText());
										deviceSingleton.capture_size = mCurrentStatus.capture_size;
										cmd = "";
									} else if (("2016").equals(cmd)) {
										String nextString = parser.nextText();
										Log.i("nextText", nextString);
										// Only the exact text "1" counts as recording; anything
										// else, an empty status included, sets false.
										boolean equals = nextString.equals("1");
										DeviceSingleton.getSingleton().setRecording(equals);
									} else if (("2002").equals(cmd)) {
										mCurrentStatus.movie_size = Integer.parseInt(parser.nextText());
										deviceSingleton.movie_size = mCurrentStatus.movie_size;
										cmd = "";
									} else if (("2003").equals(cmd)) {
										mCurrentStatus.cyclic_time = Integer.parseInt(parser.nextText());
										cmd = "";
										deviceSingleton.cricle_time = mCurrentStatus.cyclic_time;
									} else if (("2006").equals(cmd)) {
										deviceSingleton.motion_detection = Integer.parseInt(parser.nextText());
										// A motion_detection of 1 shows the switch on; any other
										// value shows it off.
										motionSwitchView.toggleSwitch(deviceSingleton.motion_detection == 1 ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF);
									} else if (("8804").equals(cmd)) {
										mCurrentStatus.movie_audio = Integer.parseInt(parser.nextText());
										// The audio switch is inverted against the stored value: 0
										// shows it on and any other number shows it off.
										audioSwitchView.toggleSwitch(mCurrentStatus.movie_audio == 0 ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF);
										cmd = "";
									} else if (("2011").equals(cmd)) {
										mCurrentStatus.movie_gsensor = Integer.parseInt(parser.nextText());
										deviceSingleton.movie_gsensor = mCurrentStatus.movie_gsensor;
										cmd = "";
									}

									// Runs for every Status tag, whatever the current Cmd, so the
									// record switch is reset from the cached 8804 menu entry each
									// time. A status of 1 shows the switch off (1) and any other
									// number shows it on (4). A missing entry leaves the switch as
									// it is; a non-numeric status throws, and the catch below then
									// ends parsing of the rest of the document.
									MenuStatus audioStatus = RequestConfigManager.getSingleton().menueList.get("8804");
									if (audioStatus != null) {
										int state = Integer.parseInt(audioStatus.getStatus());
										recordSwitchView.toggleSwitch(state == 1 ? SwitchView.STATE_SWITCH_OFF : SwitchView.STATE_SWITCH_ON);
									}
								}
								break;
							}
							type = parser.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set even when parsing stopped early on an exception, as long as the reply
					// was non-empty.
					mGetStatus = true;
				}
			}

		});
	}

	/**
	 * Sends Const.movieGSensor with type appended and shows the raw reply in a long toast only if
	 * it parses as a JSON object; a JSONException is logged and nothing is shown.
	 */
	public void updateGSensor(final int type) {
		NetworkGet.netword(getActivity(), Const.movieGSensor + type, new Success() {

			@Override
			public void run(String response) {
				try {
					String jsonString = response.toString();
					new JSONObject(jsonString);
					Toast.makeText(getActivity(), response + "===", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing when type already equals the stored motion_detection. Otherwise it stops
	 * recording first and sends the motion command only from that callback; success needs both a
	 * positive result and DeviceSingleton no longer recording, after which the value is stored,
	 * the switch set and auto recording started again.
	 */
	public void updateMotionDetection(final int type) {
		if (type != DeviceSingleton.getSingleton().motion_detection) {
			mProgressDialog.show();
			NetworkGet.stopRecording(new Success() {

				@Override
				public void run(String response) {
					NetworkGet.netword(getActivity(), Const.motionDetection + type, new Success() {

						@Override
						public void run(String response) {
							mProgressDialog.hide();
							XmlParserModel resultModel = new XmlParserModel(response);
							if (resultModel.isResult() && !DeviceSingleton.getSingleton().isRecording) {
								DeviceSingleton.getSingleton().motion_detection = type;
								motionSwitchView.toggleSwitch(type == 1 ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF);
								CarDvApplication.getInstance().autoStartRecording.startAutoRecord();
							} else {
								// On failure the switch goes to the state opposite the request, so
								// type 1 puts it back off; the dialog was already hidden above.
								motionSwitchView.toggleSwitch(type == 1 ? SwitchView.STATE_SWITCH_OFF : SwitchView.STATE_SWITCH_ON);
								showErrorMsg();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Same stop-then-send order as updateMotionDetection, for Const.movieAudio, but with no early
	 * return when the value is unchanged; success also needs the device not to be recording, and
	 * shows the language-chosen toast before auto recording starts again.
	 */
	private void updateMovieAudio(final int type) {
		mProgressDialog.show();
		NetworkGet.stopRecording(new Success() {

			@Override
			public void run(String response) {
				NetworkGet.netword(getActivity(), Const.movieAudio + type, new Success() {

					@Override
					public void run(String response) {
						mProgressDialog.hide();
						XmlParserModel resultModel = new XmlParserModel(response);
						if (resultModel.isResult() && !DeviceSingleton.getSingleton().isRecording) {
							Integer languge = (Integer) SPUtil.get(getActivity(), SettingKey.device_luaguage, 0);
							if (languge == 0) {
								ToastUtils.show(getActivity(), "Successful modification！");
							} else {
								ToastUtils.show(getActivity(), "修改成功！");
							}
							audioSwitchView.toggleSwitch(type == 1 ? SwitchView.STATE_SWITCH_ON : SwitchView.STATE_SWITCH_OFF);
							CarDvApplication.getInstance().autoStartRecording.startAutoRecord();
						} else {
							audioSwitchView.toggleSwitch(type == 1 ? SwitchView.STATE_SWITCH_OFF : SwitchView.STATE_SWITCH_ON);
							showErrorMsg();
						}
					}
				});
			}
		});
	}

	/**
	 * Language 0 gets a fixed English text; any other value uses the modify_failed string
	 * resource, which follows the app's current locale.
	 */
	private void showErrorMsg() {
		Integer languge = (Integer) SPUtil.get(getActivity(), SettingKey.device_luaguage, 0);
		if (languge == 0) {
			ToastUtils.show(getActivity(), "Failed to modify, please try again later！");
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Confirmation before update; the negative button does nothing.
	 */
	private void updateWareClick() {
		new CustomerDialog(getActivity()).builder()
				.setTitle(getResources().getString(R.string.tip))
				.setMsg(getResources().getString(R.string.update_ware_alert))
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						update();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				})
				.show();
	}

	/**
	 * Confirmation before systemReset; the negative button does nothing.
	 */
	private void systemResetClick() {
		new CustomerDialog(getActivity()).builder()
				.setTitle(getResources().getString(R.string.tip))
				.setMsg(getResources().getString(R.string.system_rest_alert))
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						systemReset();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				})
				.show();
	}

	/**
	 * Sends Const.firmwareUpdate; a GetStatus code of 0 shows a non-cancelable notice whose
	 * confirm button calls CarDvApplication.close(true), and any other code shows a short failure
	 * toast.
	 */
	private void update() {
		mProgressDialog.show();
		NetworkGet.netword(getActivity(), Const.firmwareUpdate, new Success() {

			@Override
			public void run(String response) {
				mProgressDialog.hide();
				int code = GetStatus.getStatus(response);
				if (code == 0) {
					new CustomerDialog(getActivity()).builder()
							.setTitle(getResources().getString(R.string.tip))
							.setMsg(getResources().getString(R.string.update_ing_alert))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									CarDvApplication.getInstance().close(true);
								}
							})
							.show();
				} else {
					ToastUtils.show(getActivity(), "升级失败");
				}
			}
		});
	}

	/**
	 * Sends Const.systemReset. If the device is marked as recording when the reply arrives, only
	 * the operation_sep message is shown; otherwise a positive result schedules a status query
	 * through delayHandler, shows the success toast and finishes the host activity.
	 */
	private void systemReset() {
		mProgressDialog.show();
		NetworkGet.netword(getActivity(), Const.systemReset, new Success() {

			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (DeviceSingleton.getSingleton().isRecording) {
					Toast.makeText(getActivity(), getResources().getString(R.string.operation_sep), Toast.LENGTH_SHORT).show();
				} else {
					XmlParserModel xmlModel = new XmlParserModel(response);
					if (xmlModel.isResult()) {
						delayHandler.postDelayed(new Runnable() {
							public void run() {
								queryCurrentStatus(getActivity());
							}
						}, 1 * 1000);
						Toast.makeText(getActivity(), getResources().getString(R.string.system_reset_success), Toast.LENGTH_SHORT).show();
						getActivity().finish();
					}
				}
			}
		});
	}

	/**
	 * 向服务器发送更改WiFi名称;
	 * 
	 * @param ssid
	 */
	private void updateSSID(final String ssid) {
		// Appends the SSID to Const.setSSID as typed and keeps the text of the last Status element
		// in the reply; a parse error keeps whatever status was read before it.
		mProgressDialog.show();
		NetworkGet.netword(getActivity(), Const.setSSID + ssid, new Success() {

			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (!TextUtils.isEmpty(response)) {
					ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(response.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					String status = "";
					try {
						parser.setInput(tInputStringStream, "UTF-8");
						int type = parser.getEventType();
						while (type != XmlPullParser.END_DOCUMENT) {
							switch (type) {
							case XmlPullParser.START_TAG:
								String startName = parser.getName();
								if (("Status").equals(startName)) {
									status = parser.nextText();
								}
								break;
							}
							type = parser.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Only a Status equal to Const.Success leads to reconnecting.
					if (Const.Success.equals(status)) {
						reconnectWifi(getActivity());
					}
				}

			}
		});
	}

	/**
	 * Sends Const.reconnectWifi. On a positive result the app ignores the socket disconnect that
	 * follows and, depending on canConnectWifiByApk, either opens WifiSelectActivity or lets
	 * CarDvApplication open its Wi-Fi screen.
	 */
	private void reconnectWifi(Context context) {
		NetworkGet.netword(context, Const.reconnectWifi, new Success() {

			@Override
			public void run(String response) {
				XmlParserModel xmlModel = new XmlParserModel(response);
				mProgressDialog.hide();
				if (xmlModel.isResult()) {
					CarDvApplication.getInstance().setIgnoreDisconnectSocket(true);
					Toast.makeText(getActivity(), R.string.wifi_connect_again, Toast.LENGTH_SHORT).show();
					if (CarDvApplication.instance.canConnectWifiByApk()) {
						Intent intent = new Intent(getActivity(), WifiSelectActivity.class);
						// wifiNameString holds the SSID read before the rename, not the new name
						// passed to updateSSID.
						intent.putExtra("wifiNameKey", wifiNameString);
						startActivity(intent);
					} else {
						CarDvApplication.instance.selectWifiActivity();
					}
				}
			}
		});
	}

	/**
	 * Reads the SSID of the current connection and strips the double quotes Android puts around
	 * named SSIDs, so "\"Cam01\"" becomes Cam01. A null WifiInfo or any exception leaves
	 * wifiNameString at its last value, which is null before the first successful read.
	 */
	private String getConnectWifiSsid() {
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			try {
				wifiNameString = wifiInfo.getSSID().replaceAll("\"", "");
			} catch (Exception e) {

			}
		}
		return wifiNameString;
	}

	private void handleWifiStateChanged(int state) {
		switch (state) {

		}
	}

	/**
	 * Handles Wi-Fi broadcasts: a network-state change stores its NetworkInfo in mNetworkInfo, a
	 * Wi-Fi state change goes to handleWifiStateChanged, and each broadcast also rebuilds
	 * mIntentFilter with the three Wi-Fi actions.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				handleWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				mNetworkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			}
		}
	};

	public void testUploadFile() {
	}
}
