/*
 * Base screen for the app's activities. It wires the shared title bar (back button, title and
 * right-hand text), provides network-type detection and a foreground check, and listens for the
 * finishAllActivity broadcast so that screens close together. Subclasses override backAction to
 * keep the screen from closing and switchNetResult to react to network-type messages, which arrive
 * through toogleNetHandler or through a handler from dealSwitchHandler. The receiver is registered
 * in onResume and unregistered in onDestroy.
 */
package com.teltelix.sportdv.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;

import java.util.List;

public class BaseActivity extends Activity {
	protected Activity context;
	private LinearLayout mBt_back;
	private ImageView mImg_back;
	private TextView mTxt_title;
	private TextView mRight_textView;
	/**
	 * These are the codes returned by getNetworkType; 0 means no active network, or a network type
	 * other than mobile or Wi-Fi.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	private int netType;
	public Handler toogleNetHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getNetworkType();
		isBackground(this);
		context = this;
		// Messages carry the network type in the "netTypeKey" int of their data bundle, and a
		// missing key reads as 0.
		toogleNetHandler = new  Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int resut = msg.getData().getInt("netTypeKey");
				switchNetResult(resut);
			};
		};		
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishAllActivity");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private Activity getmyselfActivity() {
		return this;
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// FeatureSelectActivity stays open unless CarDvApplication reports isCloseAllActivity,
			// while every other subclass cancels the download service and finishes. The Context
			// passed to onReceive is cast to Activity for the finish call.
			if (!(getmyselfActivity() instanceof FeatureSelectActivity)
					|| CarDvApplication.instance.isCloseAllActivity()) {
				CarDvApplication.instance.cancleDownloadService();
				((Activity) context).finish();

			}
		}
	};

	public  int  getNetworkType() {  
		int netType = 0;  
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {  
			return netType;  
		}  
		int nType = networkInfo.getType();  
		// Mobile networks are split by their APN extra info: "cmnet" in any letter case gives
		// NETTYPE_CMNET, and anything else, null included, gives NETTYPE_CMWAP.
		if (nType==ConnectivityManager.TYPE_MOBILE) {  
			String extraInfo = networkInfo.getExtraInfo();   
			if(extraInfo != null && extraInfo.toLowerCase().equals("cmnet")){  
				netType = NETTYPE_CMNET;  
			}else{  
				netType = NETTYPE_CMWAP;  
			}  
		}  
		else  if(nType==ConnectivityManager.TYPE_WIFI){  
			netType = NETTYPE_WIFI;  
		}  

		return netType;  
	}

	/**
	 * Only NETTYPE_WIFI runs isBackground; every other code does nothing.
	 */
	public void Type(int net,Context context) {
		switch (net) {
		case NETTYPE_WIFI:
			isBackground(context);
			break;

		default:
			break;
		}

	}

	// Only the first running process is inspected.
	public static boolean isBackground(Context context)

	{

		// The result is true only when that process belongs to this package and is at
		// IMPORTANCE_FOREGROUND, and a null process list gives false.
		boolean b = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				b = true;
				Log.i("前台", appProcess.processName);
			} else {
				Log.i("后台", appProcess.processName);
			}
			break;
		}
		return b;

	}

	/**
	 * Both the btn_back layout and the img_back image close the screen unless backAction returns
	 * true.
	 */
	public void setTitleBarBack() {
		if (mBt_back == null) {
			mBt_back = (LinearLayout) findViewById(R.id.btn_back);
		}
		mBt_back.setVisibility(View.VISIBLE);

		if (mBt_back != null) {
			mBt_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean askSave = backAction();
					if(!askSave){
						finish();
					}
				}
			});
		}

		if (mImg_back == null) {
			mImg_back = (ImageView) findViewById(R.id.img_back);
		}
		if (mImg_back != null) {
			mImg_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean askSave = backAction();
					if(!askSave){
						finish();
					}
				}
			});
		}

	}

	/**
	 * A null title returns null and leaves the view unchanged; otherwise txt_right is looked up
	 * once, made visible and given the text.
	 */
	public TextView setRightText(String title) {
		if (title == null)
			return null;
		if (mRight_textView == null) {
			mRight_textView = (TextView) findViewById(R.id.txt_right);
		}
		mRight_textView.setVisibility(View.VISIBLE);
		mRight_textView.setText(title);
		return mRight_textView;
	}

	/**
	 * By default the screen may close, and subclasses return true to keep it open when a title-bar
	 * back view is pressed.
	 */
	public boolean backAction() {
		return false;
	}

	public void setTitleBarTitle(String title) {
		if (mTxt_title == null) {
			mTxt_title = (TextView) findViewById(R.id.txt_title);
		}
		if (mTxt_title != null)
			mTxt_title.setText(title);
	}

	public void switchNetResult(int netType){
		 
		
	}
	
	/**
	 * Each call makes a new Handler with the same netTypeKey-to-switchNetResult behavior as
	 * toogleNetHandler, bound to the looper of the calling thread.
	 */
	public Handler dealSwitchHandler()
	{
		return new  Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int resut = msg.getData().getInt("netTypeKey");
				switchNetResult(resut);
			};
		};
	}
}
