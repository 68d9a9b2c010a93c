/*
 * Shows one camera setting as a single-choice list and sends the chosen option to the camera over
 * the network. onCreate reads the setting type from the SETTING_TYPE extra. initAdapter then reads
 * the current index from the shared menueList cache under a per-setting code, fills the list from
 * SettingItem and registers a click callback. Each callback calls one request method, which
 * appends the row index to a Const URL and shows the progress dialog. On status 0 it moves the
 * check mark, mSelectItem and the cache entry together; an empty or non-zero reply goes to
 * SettingFail.
 */
package com.teltelix.sportdv.dv.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.lidroid.xutils.util.LogUtils;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.BaseActivity;
import com.teltelix.sportdv.adapter.SingleChoicAdapter;
import com.teltelix.sportdv.dv.entity.MenuStatus;
import com.teltelix.sportdv.dv.entity.SettingItem;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.GetStatus;
import com.teltelix.sportdv.dv.utils.RequestConfigManager;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.ToastUtils;

import java.util.List;
import java.util.Locale;

/**
 * Constants 0 to 12 are the values callers put under SETTING_Extra. Only values with a case in
 * initAdapter get a list, and SETTING_Power_on_record (1) has none.
 */
public class SettingitemInfoActivity extends BaseActivity {
	private ListView dv_list;
	/**
	 * Stays -1 when the intent carries no SETTING_Extra, which sends initAdapter to its default
	 * branch.
	 */
	private int SETTING_TYPE = -1;
	public static final String SETTING_Extra = "SETTING_TYPE";
	public static final int SETTING_language = 0; // 语言
	public static final int SETTING_Power_on_record = 1; // 开机录像
	public static final int SETTING_Auto_power_off = 2; // 自动关机
	public static final int SETTING_Artificial_Light_Frequency = 3; // 人工频率
	public static final int SETTING_Date_Format = 4; // 日期格式
	public static final int SETTING_Sharpness = 5;//锐度
	public static final int SETTING_Exposure = 6;//曝光
	public static final int SETTING_Contrast = 7;//对比度
	public static final int SETTING_Saturation = 8;//色饱和度
	public static final int SETTING_Color_Options = 9;//颜色选项
	public static final int SETTING_White_Balance = 10;//白平衡
	public static final int SETTING_VIDEO_OUT = 11;//视频输出
	public static final int SETTING_VIDEO_FOV = 12;//视频视角
	private SettingItem item;
	/**
	 * Built anew by the chosen initAdapter branch. The request callbacks and SettingFail both use
	 * it, so it must exist before any request can finish.
	 */
	private SingleChoicAdapter<String> adapter;
	/**
	 * One dialog is shared by all request methods. It is shown before each call and hidden, not
	 * dismissed, in the callback, so the same instance serves the next request.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * Holds the row last confirmed. Click callbacks compare against it so that tapping the
	 * checked row sends nothing.
	 */
	private Integer mSelectItem = 0;//上一次选项的index
	private Integer language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setingitem_info);
		mContext = this;
		language = 0;
		// Stored device language index; across this class 0 means English and any other value
		// means Chinese.
		language = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
		item = new SettingItem(this);
		SETTING_TYPE = getIntent().getIntExtra(SETTING_Extra, -1);
		// init runs first so the dialog exists before any click can send a request. initView must
		// come before initAdapter, which uses dv_list.
		init();
		setTitleBarBack();
		initView();
		initAdapter();
	}

	private void init() {
		mProgressDialog = new ProgressDialog(this);
		Integer languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
		// Language index 0 gives an English message; any other value uses the wait_along string
		// resource.
		if(languge==0){
			mProgressDialog.setMessage("loading..");
		}else{
			mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		}
		// Not cancelable, so the dialog stays up until a request callback hides it.
		mProgressDialog.setCancelable(false);
	}

	private void initAdapter() {

		List<String> data ;
        // Every branch parses the current index from the menueList entry for its code, loads the
        // option labels, builds the adapter with that index checked and registers the callback.
        // Parsing expects the entry to exist with a numeric status: a missing key throws
        // NullPointerException and a non-numeric status throws NumberFormatException. Only the FOV
        // branch checks for a missing entry.
        switch (SETTING_TYPE) {
			case SETTING_language://语言
				setTitleBarTitle(getResources().getString(R.string.language));
				data = item.getLangage();
				// The adapter is built while mSelectItem still holds its earlier value, which is 0
				// on first run. The check mark is then set from the stored preference, not from
				// the 3008 status.
				adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
				final Integer languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
				// This parsed 3008 value is what SettingFail restores the check mark to when a
				// language request fails.
				mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("3008").getStatus());
				adapter.setmSelectItem(languge);
				dv_list.setOnItemClickListener(adapter);
				adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
					
					@Override
					public void updateSelectItem(int position) {
						// Compared against the preference value captured at setup, not against
						// mSelectItem. The Integer unboxes, so this is a numeric comparison, and
						// tapping the stored language sends nothing.
						if (languge!= position) {
							SettingLuauageRequest(position);
						}
					}
				});
				break;
			case SETTING_Auto_power_off://自动关机
				// Auto power off reads code 3007, the same key Auto_PowerOffSend writes on
				// success.
				mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("3007").getStatus());
				data = item.getSetting_Auto_power_off();
				setTitleBarTitle(getResources().getString(R.string.auto_power_off));
				adapter = new SingleChoicAdapter<String>(this, data,R.drawable.selector_checkbox, mSelectItem);
				adapter.setmSelectItem(mSelectItem);
				dv_list.setOnItemClickListener(adapter);
				adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
					@Override
					public void updateSelectItem(int position) {
						// mSelectItem moves only after the camera confirms, inside the request
						// callback; a failure puts the check mark back on it (SettingFail).
						if (mSelectItem != position) {
							Auto_PowerOffSend(position);
						}
					}
				});

				break;
				
			case SETTING_Artificial_Light_Frequency://人工频率
				setTitleBarTitle(getResources().getString(R.string.Artificial_Light_Frequency));
				// Artificial light frequency reads code 8114.
				mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8114").getStatus());
				data = item.getSetting_Artificial_Light_Frequency();
				adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
				adapter.setmSelectItem(mSelectItem);
				dv_list.setOnItemClickListener(adapter);
				adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
					@Override
					public void updateSelectItem(int position) {
						if (mSelectItem != position) {
							ArtificialRequest(position);
						}
					}
				});
				break;
			case SETTING_Date_Format://日期格式
				setTitleBarTitle(getResources().getString(R.string.date_format));
				// Date format reads code 8806.
				mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8806").getStatus());
				data = item.getSetting_Date_Format();
				adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
				adapter.setmSelectItem(mSelectItem);
				dv_list.setOnItemClickListener(adapter);
				adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
					@Override
					public void updateSelectItem(int position) {
						if (mSelectItem != position) {
							settingDateRequest(position);
						}
					}
				});
				break;
				case SETTING_Sharpness://锐度的
					setTitleBarTitle(getResources().getString(R.string.Sharpness));
					mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8813").getStatus());
					data = item.getSetting_Sharpness();
					adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
					adapter.setmSelectItem(mSelectItem);
					dv_list.setOnItemClickListener(adapter);
					adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
						@Override
						public void updateSelectItem(int position) {
							if (mSelectItem != position) {
								// From this case on, the check mark moves to the tapped row at
								// once, before the camera answers; mSelectItem moves on success
								// and a failed request puts the check mark back on it.
								acuityRequest(position);
								adapter.setmSelectItem(position);
								adapter.notifyDataSetChanged();
							}
						}
					});
					break;
				case SETTING_Exposure://曝光
					setTitleBarTitle(getResources().getString(R.string.Exposure));
					// Exposure reads code 2005 and moves the check mark at once, as sharpness
					// does.
					mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("2005").getStatus());
					data = item.getSetting_Exposure();
					adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
					adapter.setmSelectItem(mSelectItem);
					dv_list.setOnItemClickListener(adapter);
					adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
						@Override
						public void updateSelectItem(int position) {
							if (mSelectItem != position) {
								exposureRequest(position);
								adapter.setmSelectItem(position);
								adapter.notifyDataSetChanged();
							}
						}
					});
					break;
					case SETTING_Contrast://对比度
						setTitleBarTitle(getResources().getString(R.string.Contrast));
						mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8825").getStatus());
						// Uses the same option list as sharpness. The constructor already receives
						// the parsed 8825 index, so no separate setmSelectItem call follows.
						data = item.getSetting_Sharpness();
						adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
						dv_list.setOnItemClickListener(adapter);
						adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
							@Override
							public void updateSelectItem(int position) {
								if (mSelectItem != position) {
									contrastRequest(position);
									adapter.setmSelectItem(position);
									adapter.notifyDataSetChanged();
								}

							}
						});
						break;
					case SETTING_Saturation://色饱和度
							setTitleBarTitle(getResources().getString(R.string.Saturation));
							mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8814").getStatus());
							// Saturation also reuses the sharpness option list and reads code
							// 8814.
							data = item.getSetting_Sharpness();
							adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
							adapter.setmSelectItem(mSelectItem);
							dv_list.setOnItemClickListener(adapter);
							adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
								@Override
								public void updateSelectItem(int position) {
									if (mSelectItem != position) {
										saturationRequest(position);
										adapter.setmSelectItem(position);
										adapter.notifyDataSetChanged();
									}
								}
							});
							break;

				 case SETTING_Color_Options://颜色设置
						setTitleBarTitle(getResources().getString(R.string.Color_Options));
						// Color options read code 8815.
						mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8815").getStatus());
						data = item.getColor_Options();
						adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
						adapter.setmSelectItem(mSelectItem);
						dv_list.setOnItemClickListener(adapter);
						adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
							@Override
							public void updateSelectItem(int position) {
								if (mSelectItem != position) {
									colorOptionsRequest(position);
									adapter.setmSelectItem(position);
									adapter.notifyDataSetChanged();
								}
							}
						});
						break;
				 case SETTING_White_Balance://白平衡的
						setTitleBarTitle(getResources().getString(R.string.White_Balance));
						mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8816").getStatus());
						data = item.getWhite_Balance();
						adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
						adapter.setmSelectItem(mSelectItem);
						dv_list.setOnItemClickListener(adapter);
						adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
							@Override
							public void updateSelectItem(int position) {
								if (mSelectItem != position) {
									whiteBalanceRequest(position);
									adapter.setmSelectItem(position);
									adapter.notifyDataSetChanged();
								}
							}
						});
						break;
					case SETTING_VIDEO_OUT://视频输出
						setTitleBarTitle(getResources().getString(R.string.Video_output));
						// Video output reads code 3009.
						mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("3009").getStatus());
						data = item.getSetting_VIDEO_OUT();
						adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
						adapter.setmSelectItem(mSelectItem);
						dv_list.setOnItemClickListener(adapter);
						adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
							@Override
							public void updateSelectItem(int position) {
								if (mSelectItem != position) {
									videoOutRequest(position);
									adapter.setmSelectItem(position);
									adapter.notifyDataSetChanged();
								}
							}
						});
						break;
				case SETTING_VIDEO_FOV :
					setTitleBarTitle(getResources().getString(R.string.Video_fov));
					// The FOV entry may be missing from the cache; in that case the first row is
					// checked.
					if(RequestConfigManager.getSingleton().menueList.get("8827")!=null){
						mSelectItem = Integer.parseInt(RequestConfigManager.getSingleton().menueList.get("8827").getStatus());
					}else{
						mSelectItem = 0;
					}
					data = item.getSetting_Fov();
					adapter = new SingleChoicAdapter<String>(this, data, R.drawable.selector_checkbox, mSelectItem);
					adapter.setmSelectItem(mSelectItem);
					dv_list.setOnItemClickListener(adapter);
					adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
						@Override
						public void updateSelectItem(int position) {
							if (mSelectItem != position) {
								fovRequest(position);
								adapter.setmSelectItem(position);
								adapter.notifyDataSetChanged();
							}
						}
					});
					break;
					
				// SETTING_Power_on_record, -1 and any other value land here. adapter keeps
				// whatever it held, which is null on first run, and setAdapter receives that.
				default:
					break;
				}
        // Attached once after the switch, so the list shows whichever adapter the branch built.
        dv_list.setAdapter(adapter);
	}

	/**
	 * 白平衡
	 * @param position
	 */
	private void whiteBalanceRequest(final int position) {
		mProgressDialog.show();
		// The row position itself is the value sent. For example, position 3 yields
		// SETTING_WHITEBALANCE followed by "3".
		String url = Const.SETTING_WHITEBALANCE +position;
		LogUtils.i("===白平衡输出" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				// Hidden first on every path, so the non-cancelable dialog never stays up after a
				// reply arrives.
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					// GetStatus.NO_STATUS (-1000) is the code for an empty response in every request method.
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					// Status 0 means success; the Integer unboxes for the comparison.
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						// Writing the cache entry back keeps later openings of this screen, which
						// parse 8816, in step with the camera.
						RequestConfigManager.getSingleton().menueList.get("8816").setStatus(position+"");
					}else
					SettingFail(status);
				}
				
					}
				});
	}
	/**
	 * 颜色设置
	 * @param position
	 */
	private void colorOptionsRequest(final int position) {
		mProgressDialog.show();
		// Same success and failure flow as whiteBalanceRequest, caching under 8815 on success.
		String url = Const.SETTING_COLOROPTIONS +position;
		LogUtils.i("===颜色设置输出" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("8815").setStatus(position+"");
					}else
					SettingFail(status);
				}
				
					}
				});
	}
	/**
	 * 对比度
	 * @param position
	 */
	private void contrastRequest(final int position) {
		mProgressDialog.show();
		// Contrast caches under 8825, the key its branch parsed.
		String url = Const.SETTING_CONTRAST +position;
		LogUtils.i("===对比度" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("8825").setStatus(position+"");
					}else
					SettingFail(status);
				}

			}
		});
	}
	/**
	 * 色饱和度
	 * @param position
	 */
	private void saturationRequest(final int position) {
		mProgressDialog.show();
		// Saturation caches under 8814 on success.
		String url = Const.SETTING_SATURATION +position;
		LogUtils.i("===色饱和度输出" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("8814").setStatus(position+"");
					}else
					SettingFail(status);
				}

			}
		});
	}
	/**
	 * 曝光
	 * @param position
	 */
	private void exposureRequest(final int position) {
		mProgressDialog.show();
		// Exposure caches under 2005 on success.
		String url = Const.SETTING_EXPOSURE +position;
		LogUtils.i("===曝光输出" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("2005").setStatus(position+"");
					}else
					SettingFail(status);
				}

			}
		});
	}
	/**
	 * 锐度
	 * @param position
	 */
	private void acuityRequest(final int position) {
		mProgressDialog.show();
		// Sharpness requests go to SETTING_TV_ACUITY and cache under 8813, the key its branch
		// parsed.
		String url = Const.SETTING_TV_ACUITY +position;
		LogUtils.i("===锐度输出" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("8813").setStatus(position+"");
					}else
					SettingFail(status);
				}

			}
		});
	}

	private void fovRequest(final int position) {
		// Same flow, caching under 8827 when the entry exists. This entry is created only by code
		// outside this class, since the FOV branch tolerates its absence.
		mProgressDialog.show();
		String url = Const.SETTING_FOV +position;
		LogUtils.i("===FOV视角" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						MenuStatus fovStatus = RequestConfigManager.getSingleton().menueList.get("8827");
						if (fovStatus != null)
							fovStatus.setStatus(position+"");
					}else
					SettingFail(status);
				}

			}
		});
	}
	/**
	 * 视频输出
	 * @param position
	 */
private void videoOutRequest(final int position) {
		mProgressDialog.show();
		// Video output caches under 3009 on success.
		String url = Const.SETTING_TV_VIDEO_OUT +position;
		LogUtils.i("===视频输出" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("3009").setStatus(position+"");
					}else
					SettingFail(status);
				}
				
					}
				});
		
	}

	/**
	 * 设置日期格式
	 * @param position
	 */
	private void settingDateRequest(final int position) {
		mProgressDialog.show();
		// Date format caches under 8806 on success.
		String url = Const.Setting_DateFormat + position;
		LogUtils.i("===设置日期格式" +url );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("8806").setStatus(position+"");
					}else
					SettingFail(status);
				}
				
					}
				});
		
	}

/**
 * 人工频率
 * @param position
 */
private void ArtificialRequest(final int position) {
	mProgressDialog.show();
	// Artificial light frequency caches under 8114 on success.
	String url = Const.Setting_PL +position;
	LogUtils.i("===频率设置" +url );
	NetworkGet.netword(mContext, url, new Success() {
		@Override
		public void run(String response) {
			mProgressDialog.hide();
			if (TextUtils.isEmpty(response)) {
				SettingFail(GetStatus.NO_STATUS);
			}else{
				Integer status = GetStatus.getStatus(response);
				if(status == 0){
					SettingSuccess();
					adapter.setmSelectItem(position);
					adapter.notifyDataSetChanged();
					mSelectItem = position;
					RequestConfigManager.getSingleton().menueList.get("8114").setStatus(position+"");
				}else
				SettingFail(status);
			}
			
				}
			});
	
}

	/**
	 * 设置语言
	 * @param position
	 */
	private void SettingLuauageRequest(final int position) {
		mProgressDialog.show();
		String url = Const.Setting_Luauage +position;
		// Logs the same URL that is built above.
		LogUtils.i("===设置语言" +Const.Setting_Luauage +position );
		NetworkGet.netword(mContext, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						// This toast reads device_luaguage before it is rewritten below. So
						// switching from English (0) to Chinese (1) still shows "Set success".
						SettingSuccess();
						Configuration conf = context.getResources().getConfiguration();
						// Position 0 maps to English and any other position to Simplified Chinese.
						// For example, position 1 sets conf.locale to SIMPLIFIED_CHINESE.
						if(position==0){//英语
							conf.locale = Locale.ENGLISH;
						}else{//中文
							conf.locale = Locale.SIMPLIFIED_CHINESE;
							}
						//SET  设置缓存
						SPUtil.putAndApply(context, SettingKey.luaguage, position);
						SPUtil.putAndApply(context, SettingKey.updateLuaguage, 1);
						// Applies the chosen locale to the resources this activity obtains from
						// getResources().
						getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
						// device_luaguage is the value that init, SettingSuccess and SettingFail
						// read to choose the language of their messages.
						SPUtil.putAndApply(mContext, SettingKey.device_luaguage, position);
						RequestConfigManager.getSingleton().menueList.get("3008").setStatus(position+"");
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						// On success the activity finishes. On failure it stays open with the
						// check mark restored by SettingFail.
						finish();
					}else
					SettingFail(status);
				}
				
					}
				});
		
	}

	/**
	 * 设置自动关机
	 * 
	 * @param position
	 */
	private void Auto_PowerOffSend(final int position) {
		String url = Const.Auto_Power + position;
		LogUtils.i("===自动关机" +url );
		mProgressDialog.show();
		// The activity reference passed here is the same object held in mContext.
		NetworkGet.netword(SettingitemInfoActivity.this, url, new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				if (TextUtils.isEmpty(response)) {
					SettingFail(GetStatus.NO_STATUS);
				}else{
					Integer status = GetStatus.getStatus(response);
					if(status == 0){
						SettingSuccess();
						adapter.setmSelectItem(position);
						adapter.notifyDataSetChanged();
						mSelectItem = position;
						RequestConfigManager.getSingleton().menueList.get("3007").setStatus(position+"");
					}else
					SettingFail(status);
				}
				
					}
				});
}

	
	
	/**
	 * Reads the stored device language on each call: 0 gives an English toast, any other value a
	 * Chinese one.
	 */
	public void SettingSuccess() {
		Integer languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
		if(languge==0){
			ToastUtils.show(mContext,"Set success");
		}else{
			ToastUtils.show(mContext, "设置成功");
		}

	}
	
	public void SettingFail(int status) {
		// Puts the adapter's selection back to mSelectItem, the last row the camera confirmed.
		adapter.setmSelectItem(mSelectItem);
		Integer languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
		if(languge==0){
			ToastUtils.show(mContext,"Setting failed");
		}else{
			// Only the Chinese message carries the status code; for example, an empty reply shows
			// 设置失败-1000. The English message has no code.
			ToastUtils.show(mContext, "设置失败" + status);
		}
	}

	private void initView() {
		// Must run before initAdapter, which sets the click listener and adapter on this list.
		dv_list = (ListView) findViewById(R.id.dv_list);

	}

	@Override
	protected void onDestroy() {
		// dismiss releases the dialog window that hide left in place, and it runs before
		// super.onDestroy.
		mProgressDialog.dismiss();
		super.onDestroy();
	}
}
