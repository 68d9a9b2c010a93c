/*
 * Shows the mall web page in a pull-to-refresh WebView and, when the app is connected, first tries
 * to move from Wi-Fi to mobile data. onCreateView reads the URL, configures and loads the WebView,
 * then calls beforeShare, which turns Wi-Fi off and enables mobile data. On success it sets
 * needOpen and registers ConnectionChangeReceiver, which reloads the page once a mobile or Wi-Fi
 * link is up. On failure a dialog offers the system mobile network settings. needOpen and
 * alreadyUnregister are shared by the receiver, the delayed task and onStop, so that registering
 * and removing the receiver stay in step.
 */
package com.teltelix.sportdv.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.utils.NetWorkStatus;
import com.teltelix.sportdv.view.CustomerDialog;

/**
 * 商城
 */
public class MallFragment extends Fragment{
	private PullToRefreshWebView mPullRefreshWebView;
	private WebView mWebView;
	private ImageView ibtn_return;
	
	private ProgressDialog mProgressDialog;
	private String mWebUrl;
	private ConnectionChangeReceiver mConnReceiver;
	
	private CustomerDialog wifiDialog; 
	/**
	 * Set only when mobile data was switched on and the receiver registered; it gates the reload,
	 * the delayed toast and unregistering in onStop.
	 */
	private boolean needOpen = false;
	private boolean alreadyUnregister = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mall, container, false);
		init(view);
		//获取商城网址
		mWebUrl = CarDvApplication.getInstance().getHomePageUrl();
		// mWebUrl must be read before this call, because this call loads it.
		initWebView();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mConnReceiver = new ConnectionChangeReceiver();
		beforeShare();
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The receiver is registered only on the path that sets needOpen, so only then is there
		// anything to remove.
		if (needOpen)
			unregisterReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fragments get no key callbacks, so this runs only if the host forwards keys. True means
	 * history was consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView.canGoBack())) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
	
	public void init(View mainView){
		mPullRefreshWebView = (PullToRefreshWebView)mainView.findViewById(R.id.pull_refresh_webview);
		mWebView = mPullRefreshWebView.getRefreshableView();
		ibtn_return = (ImageView)mainView.findViewById(R.id.ibtn_return);
		ibtn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast assumes the host is a MainSlidingActivity; a detached fragment does
				// nothing.
				MainSlidingActivity activity = (MainSlidingActivity)getActivity();
				if( activity != null ){
					activity.showLeftRightSlidingMenu();
				}
			}
		});
	}
	
	private void initWebView(){
		//设置WebView属性，能够执行Javascript脚本  
		mWebView.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = mWebView.getSettings();
		
		//支持viewport属性
		webSettings.setUseWideViewPort(true);
		//使用概览模式加载页面
		webSettings.setLoadWithOverviewMode(true);
		
		//启用内置缩放控件
		webSettings.setBuiltInZoomControls(true); 
		//支持缩放
		webSettings.setSupportZoom(true); 
		
		
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);  
		mWebView.getSettings().setUseWideViewPort(true); 
		mWebView.getSettings().setLoadWithOverviewMode(true);
		//设置缓存
		mWebView.getSettings().setAppCacheEnabled(true);
		//localstorage
		mWebView.getSettings().setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.loadUrl(mWebUrl); 
		//不使用原生浏览器
		mWebView.setWebViewClient(new HelloWebViewClient());
		
	}
	
	private class HelloWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links with the three listed schemes return false, so the WebView loads them itself.
			// Any other scheme is loaded through loadUrl and reported as handled. Example: an
			// https link returns false.
			if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("tmall:")) {
				view.loadUrl(url);
				return true;
			}
			return false;
		}
	}
	
	private void beforeShare(){
		//将wifi切换为数据流量
		if(CarDvApplication.instance.isConnect()){
			// Set before Wi-Fi is turned off, so the flag is already in place when the Wi-Fi link
			// drops.
			CarDvApplication.instance.setIgnoreDisconnectSocket(true);
			NetWorkStatus.toggleWiFi(getActivity(), false);
			// On success the receiver waits for connectivity; after 2500 ms the dialog is hidden
			// and a toast shown as long as needOpen is set and the fragment is still attached.
			if (NetWorkStatus.setDataConnectionState(getActivity(), true)) {
				this.needOpen = true;
				registerReceiver();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (needOpen && getActivity() != null) {
							mProgressDialog.hide();
							Toast.makeText(getActivity(), R.string.open_network, Toast.LENGTH_SHORT).show();
						}
					}
				}, 2500);
			}else{
				// Mobile data could not be switched on, so the user is asked to enable it by hand.
				if (mProgressDialog != null)
					//隐藏操作框
					mProgressDialog.hide();
				wifiDialog = new CustomerDialog(getActivity());
				wifiDialog.builder()
				.setTitle(getResources().getString(R.string.open_network_title))
				.setMsg(getResources().getString(R.string.open_network_content))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.conform), 
						new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//打开移动网络设置
						final Intent intent = new Intent(Intent.ACTION_MAIN);  
				        final ComponentName cName = new ComponentName("com.android.phone", 
				        		"com.android.phone.MobileNetworkSettings");  
				        intent.setComponent(cName);  
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
				        // The settings screen is a fixed component that a device may lack. If it
				        // is absent, the exception is caught and a toast is shown instead.
				        try{
				        	startActivity(intent);  
				        }catch(ActivityNotFoundException ex){
				        	Toast.makeText(getActivity(), R.string.open_network, Toast.LENGTH_SHORT).show();
				        }
						
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), 
						new View.OnClickListener() {
					
					// Empty: cancelling runs no extra code.
					@Override
					public void onClick(View v) {
						
					}
				}).show();;
			}
		}
	}
	
	private void registerReceiver(){
		//监听网络
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mConnReceiver, filter);
	}
	
	private void unregisterReceiver(){
		// Both onReceive and onStop can reach here. The flag lets only the first call unregister,
		// because unregistering a receiver that is no longer registered throws
		// IllegalArgumentException.
		if (mConnReceiver != null && !alreadyUnregister) {
			alreadyUnregister = true;
			getActivity().unregisterReceiver(mConnReceiver);
		}
	}
	
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Fires on every connectivity change. The page reloads on the first broadcast where
			// either link is connected while needOpen holds.
			if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
				//open network
				if (needOpen) {
					mProgressDialog.hide();
					mWebView.loadUrl(mWebUrl);
					// Removed after one reload so that later connectivity changes do not trigger
					// another reload.
					unregisterReceiver();
				}
			}
		}
	}
	
}
