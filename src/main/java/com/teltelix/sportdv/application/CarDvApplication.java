/*
 * Acts as the application-wide hub for a camera app, holding shared state and linking activities
 * to the device link. On start it publishes itself through static fields, sets up the image
 * loader, loads the cached homepage and advert JSON, creates the main-thread handler for socket
 * data and starts tracking the resumed activity and Wi-Fi broadcasts. updateAdvertise posts a
 * signed request, compares the reply with the cache, downloads changed images into cache folders,
 * then rewrites and reloads the JSON. SocketThread reads the camera connection and hands each
 * chunk to socetErrorHandler, whose status codes drive record dialogs, storage flags and the
 * disconnect prompt. disConnectWifi, reconnectWifi and dealNetCallback switch between the camera
 * Wi-Fi and another network and report the result once through a caller-supplied Handler.
 */
package com.teltelix.sportdv.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.FeatureSelectActivity;
import com.teltelix.sportdv.activity.RegisterCarDvActivity;
import com.teltelix.sportdv.activity.WifiSelectActivity;
import com.teltelix.sportdv.cont.Connect;
import com.teltelix.sportdv.dv.WelcomeActivity;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.entity.ActionImage;
import com.teltelix.sportdv.entity.Adv;
import com.teltelix.sportdv.entity.Homepage;
import com.teltelix.sportdv.entity.Images;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.AutoStartRecording;
import com.teltelix.sportdv.utils.BitmapHelp;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetWorkStatus;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.PostNetWork;
import com.teltelix.sportdv.utils.Tools;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.utils.VersionInfo;
import com.teltelix.sportdv.utils.WifiAdmin;
import com.teltelix.sportdv.utils.XmlParserModel;
import com.teltelix.sportdv.view.CustomerDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;

public class CarDvApplication extends Application{
	/**
	 * Set in onCreate; the static getters below return null before that, and getAppResources would
	 * then throw a NullPointerException.
	 */
	public static CarDvApplication instance;

	public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
	public static final String UPDATE_ADV_INTENT = "com.teltelix.cardv.update.adv";
	public static CarDvApplication getInstance() {
		return instance;
	}
	public static Resources getAppResources(){
		return instance.getResources();  
	}
	public static Context getAppContext() {
		return instance;
	}
	/**
	 * Set in onCreate to the application object itself, so it is the same object as instance; used
	 * here as the Context for file and preference access.
	 */
	public static Context main_context;//注意慎用！！！
	 
	/**
	 * ReconnectWifi (2) and ToogleToExternal (1) are the netType values dealNetCallback puts under
	 * "netTypeKey"; value 2 also forgets the remembered SSID and hides the progress dialog.
	 */
	public static final int ReconnectWifi =2;
	//默认主页
	public static final String DEFAULT_MAIN_PAGE="";
	/**
	 * Parsed copy of the server info file; null when the file is absent or can't be parsed, and
	 * replaced by a reload after each save in updateAdvertise.
	 */
	private ActionImage mLocalActionImage=null;
	public ActionImage getActionImage(){
		return mLocalActionImage;
	}
	
	/**
	 * Set true once the mobile network settings screen has been started; the next reconnectWifi
	 * call consumes it and skips reconnecting.
	 */
	public boolean cantReconnectWifi=false;
	/**
	 * Last resumed activity, set by the lifecycle callback and cleared only by close(true);
	 * dialogs in this class are built on it.
	 */
	private Activity currentActivity;
	public Activity getCurrentActivity() {
		return currentActivity;
	}
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		main_context = this;
		instance = this;
		// The loader must be initialised before saveMainPageInfo and saveAdImage call loadImage.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(config);
		// Loading the cache at start lets getHomePageBitmap and getHomePageUrl answer before any
		// update reply arrives.
		mLocalActionImage=loadActionImage(main_context);
		firstNeedPerpare=true;
		// The handler is built here on the main thread, so messages posted from SocketThread are
		// handled there; it must exist before connectSocket starts a thread.
		initSocketHandle();
		
		// Only the resumed callback does anything, keeping currentActivity pointed at the
		// foreground screen.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				setCurrentActivity(activity);
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});
		// wiFiAdmin is created before the receiver is registered, because a WIFI_STATE_ENABLED
		// broadcast calls reconnectOldWifi, which can use it.
		wiFiAdmin = new WifiAdmin(this);
		IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, wifiFilter);
	}
	/**
	 * A stored device_luaguage of 0, or no stored value, selects English; any other value selects
	 * Locale.CHINA. The passed resources' configuration is changed in place.
	 */
	public static void UpdateLanguage(Resources resources){
		Configuration cfg = resources.getConfiguration();  
		Integer languge = (Integer) SPUtil.get(getAppContext(), SettingKey.device_luaguage, 0);
		if(languge==0) cfg.locale = Locale.ENGLISH;
		else cfg.locale = Locale.CHINA;
		resources.updateConfiguration(cfg, resources.getDisplayMetrics());
	}
	/**
	 * 获取首页数据
	 */
	private ActionImage loadActionImage(Context context) {
		// Reads the whole file in 2048-byte chunks, turns it into text with the platform default
		// charset and parses it with fastjson; a missing file or any exception yields null.
		ActionImage actionImage = null;
		try {
			FileInputStream inStream = context.openFileInput(VersionInfo.serverInfoFile());
			
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			String result = outStream.toString();
			Log.i("CarDvApplication", result);
			outStream.close();
			inStream.close();
			if (result != null)
				actionImage = JSON.parseObject(result, ActionImage.class);
		} catch (FileNotFoundException e) {
			Log.e("CarDvApplication", "load config file not exit");
		} catch (IOException e) {
			Log.e("CarDvApplication", "load config file " + e.getMessage());
		} catch (Exception e) {
			Log.e("CarDvApplication", "load config file " + e.getMessage());
		}
		return actionImage;
	}
	
	/**
	 * 保存首页json数据
	 */
	@SuppressLint("WorldReadableFiles")
	private void saveActionImageFile(Context context,String jsonString) {
		try {
			FileOutputStream outStream = context.openFileOutput(VersionInfo.serverInfoFile(),Context.MODE_WORLD_READABLE);
			outStream.write(jsonString.getBytes());
			outStream.close();
		}catch (FileNotFoundException e) {
			Log.e("CarDvApplication", "save config file not exit");
		}
		catch(IOException e){
			Log.e("CarDvApplication", "save config file " + e.getMessage());
		}
	}
	
	/**
	 * Notified once, when every advert download has finished, and then cleared.
	 */
	private RegisterCarDvActivity.AdvCallBack mAdvCallBack=null;
	/**
	 * A null callback clears any pending one without sending a request.
	 */
	public void ObtainAdvertise(RegisterCarDvActivity.AdvCallBack advCallBack){
		mAdvCallBack=advCallBack;
		if(advCallBack!=null){
			updateAdvertise();
		}
	}
	/**
	 * Number of advert downloads still pending; set to the list size in saveAdvInfo and
	 * decremented by finishDownLoadAdv.
	 */
	private int mAdvNum = -1;
	public void updateAdvertise(){
		// Without a stored hdid no request is sent, so a callback stored by ObtainAdvertise is not
		// called.
		String hdid = PreferenceManager.getDefaultSharedPreferences(main_context).getString("hdid","");
		if(hdid.length()==0) return;
		
		Map<String,String> hm = new HashMap<String, String>();
		
		hm.put("app_action", Connect.app_action_home_page);
		hm.put("app_version", "1");
		hm.put("app_platform", Connect.getAppPlatform());
		hm.put("u_hdid", hdid);
		
		// The body below repeats the same four values given to makeApiSign, plus the resulting
		// sign.
		String app_sign =  Tools.makeApiSign(Connect.key, hm, Connect.code);
		
		Map<String,String> body = new HashMap<String, String>();
		body.put("app_sign", app_sign);
		body.put("app_action", Connect.app_action_home_page);
		body.put("app_platform", Connect.getAppPlatform());
		body.put("app_version", "1");
		body.put("u_hdid", hdid);
		PostNetWork.netword(this,Const.url, body, new com.teltelix.sportdv.myinterface.Success() {
			
			@Override
			public void run(String result) {
				if (!TextUtils.isEmpty(result)) {
					// Rewrites one host name throughout the reply before parsing, so the saved
					// JSON also carries the rewritten host.
					String jsonString = result.replace("old.api.example", "www.api.example").toString();					
					ActionImage actionImage = JSON.parseObject(jsonString, ActionImage.class);					
					// An unparsable reply or one failing the result-code check leaves the cache
					// and files untouched.
					if (actionImage == null || !"1".endsWith(actionImage.getResult_code())) {
						return;
					}
					// Records whether anything was re-downloaded; only then is the JSON file
					// rewritten and reloaded.
					boolean saveInfo=false;
					// With no cache yet, both the homepage image and the adverts are fetched.
					if(mLocalActionImage==null){
						saveMainPageInfo(actionImage);
						saveAdvInfo(actionImage);
						saveInfo=true;
					}else{
						Homepage homepage =actionImage.getHomepage();
						Homepage localIpage=mLocalActionImage.getHomepage();
						if (homepage != null ) {
							String name = Utils.getFileName(homepage.getImage());
							File mainFile=new File(Const.CACHE_MAINPAGE_PATH+name);
							// The homepage image is fetched again when its file is missing, the
							// cached homepage is absent, or the version string differs.
							if(!mainFile.exists()||localIpage==null||!homepage.getVersion().equals(localIpage.getVersion())){
								saveMainPageInfo(actionImage);
								saveInfo=true;
							}
						} 
						
						Adv adv =actionImage.getAdv();
						Adv localAdv =mLocalActionImage.getAdv();
						// Adverts are fetched again when none are cached, when the version differs
						// or when the cached file count differs from the local image count. With 3
						// images listed and 2 files on disk, the count differs. A missing folder
						// counts as -1, which never matches.
						if(adv!=null&&(localAdv==null||!adv.getVersion().equals(localAdv.getVersion())||localAdv.getImages().size()!=getFolderFileCount(new File(Const.CACHE_ADV_PATH)))){
							saveAdvInfo(actionImage);
							saveInfo=true;
						}
					}
					// Image downloads started above run asynchronously, so the JSON is saved and
					// reloaded while images may still be arriving.
					if(saveInfo){
						saveActionImageFile(main_context, jsonString);
						mLocalActionImage=loadActionImage(main_context);
					}
				}
			}
			
		});
	}
	
	/**
	 * Counts the direct entries of a directory, files and subfolders alike; returns -1 when it is
	 * missing, not a directory, or cannot be listed.
	 */
	private int getFolderFileCount(File file){
		if(file!=null&&file.exists()&&file.isDirectory()){
			File[] childFile=file.listFiles();
			if(childFile!=null){
				return childFile.length;
			}
		}
		return -1;
	}
	/**
	 * Deletes recursively, children first and then the directory itself.
	 */
	private void deleteFile(File file){
		if(file==null||file.exists()){
			if(file.isFile()){
				file.delete();
			}else if(file.isDirectory()){
				File[] childFile=file.listFiles();
				if(childFile==null||childFile.length==0){
					file.delete();
				}
				for(File f:childFile){
					deleteFile(f);
				}
				file.delete();
			}
		}
	}
	/**
	 * Loads the homepage image asynchronously and stores it in CACHE_MAINPAGE_PATH under the name
	 * taken from its URL, the same name updateAdvertise and getHomePageBitmap look up. Failures
	 * and cancellations are ignored and mAdvNum is not touched.
	 */
	private void saveMainPageInfo(final ActionImage actionImage){
		final Homepage mHomepage=actionImage.getHomepage();
		if(mHomepage!=null){
			ImageLoader.getInstance().loadImage(mHomepage.getImage(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String url, View v) {
				}
				
				@Override
				public void onLoadingFailed(String url, View v, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String url, View v, Bitmap loadedImage) {
					try {
						String name = Utils.getFileName(actionImage.getHomepage().getImage());
						BitmapHelp.saveFile(null, loadedImage, Const.CACHE_MAINPAGE_PATH, name);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoadingCancelled(String url, View v) {
				}
			});
		}
	}
	/**
	 * The advert folder is emptied first so its file count afterwards reflects only the new image
	 * list, which updateAdvertise compares on the next check.
	 */
	private void saveAdvInfo(final ActionImage actionImage){
		deleteFile(new File(Const.CACHE_ADV_PATH));
		Adv adv=actionImage.getAdv();
		if(adv!=null){
			final List<Images> imageList= adv.getImages();
			if(imageList!=null){
				// The count is set before any load starts so finishDownLoadAdv counts down from
				// the list size; with an empty list it stays 0 and the callback is never called.
				mAdvNum=imageList.size();
				for(Images image:imageList){
					saveAdImage(image.getImage());
				}
			}
		}
	}
	/**
	 * Complete, failed and cancelled outcomes each call finishDownLoadAdv, so the count reaches
	 * zero even when some images fail; a save error after loading still counts as finished.
	 */
	private void saveAdImage(final String image){
		ImageLoader.getInstance().loadImage(image, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String url, View v) {
			}
			
			@Override
			public void onLoadingFailed(String url, View v, FailReason failReason) {
				finishDownLoadAdv();
			}
			
			@Override
			public void onLoadingComplete(String url, View v, Bitmap loadedImage) {
				try {
					String name = Utils.getFileName(image);
					BitmapHelp.saveFile(null, loadedImage, Const.CACHE_ADV_PATH, name);
				} catch (IOException e) {
					e.printStackTrace();
				}
				finishDownLoadAdv();
			}
			
			@Override
			public void onLoadingCancelled(String url, View v) {
				finishDownLoadAdv();
			}
		});
	}
	/**
	 * With 3 images and one failure, the count goes 3, 2, 1, 0 and the callback still receives
	 * true, once, before being cleared.
	 */
	private void finishDownLoadAdv(){
		mAdvNum--;
		if(mAdvCallBack!=null&&mAdvNum==0){
			mAdvCallBack.addAdv(true);
			mAdvCallBack=null;
		}
	}
	/**
	 * Decodes the cached homepage image from the path saveMainPageInfo writes; returns null when
	 * there is no cache, no file, or any exception such as a missing homepage entry.
	 */
	public Bitmap getHomePageBitmap(){
		if(mLocalActionImage!=null){
			try{
				String fName=Utils.getFileName(mLocalActionImage.getHomepage().getImage());
				String path=Const.CACHE_MAINPAGE_PATH+fName;
				File mainFile=new File(path);
				if(mainFile.exists()){
					return BitmapFactory.decodeFile(path);
				}
			}catch(Exception e){
				Log.e("CarDvApplication", "getHomePageBitmap exception:" + e.getMessage());
			}
		}
		return null;
	}
	/**
	 * Falls back to Const.defaultLink() when there is no cache, the URL is empty, or reading it
	 * throws.
	 */
	public String getHomePageUrl(){
		if(mLocalActionImage!=null){
			try{
				String url=mLocalActionImage.getHomepage().getUrl();
				if(!TextUtils.isEmpty(url)){
					return url;
				}else{
					return Const.defaultLink();
				}
			}catch(Exception e){
				Log.e("CarDvApplication", "getHomePageBitmap exception:" + e.getMessage());
			}
		}
		return Const.defaultLink();
	}

	
	private Socket socket=null;
	/**
	 * Set true by SocketThread after connecting, false on a SocketException or status code 6.
	 */
	private boolean isConnect=false;
	/**
	 * Resets sFlag and hides the disconnect dialog; a new thread starts only when no socket
	 * exists, it isn't connected, or isConnect is false, so repeated calls while connected open no
	 * second socket.
	 */
	public void connectSocket(){
		sFlag=0;
		if(mDialog!=null) mDialog.hide();
		if(socket==null||!socket.isConnected()||!isConnect){
			new SocketThread().start();
		}
	}
	/**
	 * Connects to the camera host on port 3333 with a 5000 ms timeout, then blocks reading; each
	 * chunk the reader returns, up to 1024 chars, becomes one message to socetErrorHandler.
	 */
	class SocketThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(Const.CAMERA_HOST, 3333),5000);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// A fresh connection clears the ignore flag, so a later drop shows the disconnect
				// prompt again.
				setIgnoreDisconnectSocket(false);
				instance.setConnect(true);
				buffer="";
				char[] tem=new char[1024];
				int temp;
				// Reaching end of stream only closes the reader and socket; isConnect and the
				// disconnect message are handled in the SocketException branch.
				while((temp=bufferedReader.read(tem))!=-1){
					String value = new String(tem,0,temp);
					Message msgMessage = new Message();
					Bundle b = new Bundle();
					b.putString("socketErrorInfo", value);
					msgMessage.setData(b);
					socetErrorHandler.sendMessage(msgMessage);
				}
				bufferedReader.close();
				socket.close();
			}catch (SocketException e) {
				Log.i("SocketException", e.toString());
				DeviceSingleton.getSingleton().canStartRecord=true;
				instance.setConnect(false);
				CarDvApplication.getInstance().cancleDownloadService();
				Message msgMessage = new Message();
				Bundle b = new Bundle();
				b.putString("socketErrorInfo", SocketDissconnect);
				msgMessage.setData(b);
				socetErrorHandler.sendMessage(msgMessage);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Set true in onCreate.
	 */
	public boolean firstNeedPerpare;
	public DownloadFileService fileService;
	public static final int ToogleToExternal = 1;
	/**
	 * Set by close() and setCloseAllActivity; other classes read it through isCloseAllActivity.
	 */
	private boolean closeAllActivity;
	private String buffer = "";
	/**
	 * Posted in place of device text to signal a lost socket; the handler checks it before any XML
	 * parsing.
	 */
	private static final String SocketDissconnect="SocketDissconnect";
	/**
	 * Set before a deliberate Wi-Fi switch so the next disconnect is swallowed once;
	 * socketDisconnect and a new connection clear it.
	 */
	private boolean ignoreDisconnectSocket=false;
	
	public boolean isMachine=false;
	public boolean isRelease=true;
	private Handler socetErrorHandler;
	private void initSocketHandle(){
		socetErrorHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages are dropped while no activity is current, since the dialogs below need
				// one.
				if(currentActivity==null) return;
				String xmlString = msg.getData().getString("socketErrorInfo");
				Log.i("socket result",xmlString);
				if(xmlString.equals(SocketDissconnect)){
					socketDisconnect();
					return;
				}
				// The status element of the device's XML text is the code dealErrorMsg switches
				// on.
				XmlParserModel xmlParserModel = new XmlParserModel(xmlString);
				String errorCode = xmlParserModel.getStatus();
				//socket 异常后 当前的请求(xml
				dealErrorMsg(errorCode);
			}
		};
	}
	private CustomerDialog mDialog;
	/** The activity mDialog was built on. */
	private Activity mDialogActivity;
	private ProgressDialog mProgressDialog;
	/**
	 * A new ProgressDialog is made on the current activity for every message; a record request's
	 * reply dismisses the one it showed. An empty or non-numeric code returns early. Codes not
	 * listed are ignored.
	 */
	private void dealErrorMsg(String errorCode) {
		final ProgressDialog progressDialog=new ProgressDialog(currentActivity);
		mProgressDialog=progressDialog;
		mProgressDialog.setCancelable(false);
		Log.i("CarDvApplication", "socket error code" + errorCode);
		if(errorCode.length()==0) return;
		int err;
		try {
			err = Integer.parseInt(errorCode);
		} catch (NumberFormatException e) {
			return;
		}
		switch(err){
		case 1:
			//开始录像
			DeviceSingleton.getSingleton().recordBySocket=true;
			mProgressDialog.setMessage(getResources().getString(R.string.start_record));
			mProgressDialog.show();
			// The player preview is paused before the request; the reply restarts it only if the
			// player is still the current activity.
			if(currentActivity instanceof DV_VidoPlayerActivity){
				DV_VidoPlayerActivity activity=(DV_VidoPlayerActivity)currentActivity;
				activity.pause();
			}
			NetworkGet.begainRecording(new Success() {
				
				@Override
				public void run(String result) {
					Log.i("TAG", "MOVIE_MOVIE============beginRecording");
					progressDialog.dismiss();
					DeviceSingleton.getSingleton().recordBySocket=false;
					DeviceSingleton.getSingleton().setRecording(true);
					if(currentActivity instanceof DV_VidoPlayerActivity){
						DV_VidoPlayerActivity activity = (DV_VidoPlayerActivity) currentActivity;
						activity.changeMovieLiving();
						activity.startPreview();
					}
				}
			});
			break;
		case 2:
			//停止录像
			mProgressDialog.setMessage(getResources().getString(R.string.stop_record));
			mProgressDialog.show();
			if(currentActivity instanceof DV_VidoPlayerActivity){
				DV_VidoPlayerActivity activity=(DV_VidoPlayerActivity)currentActivity;
				activity.pause();
			}
			NetworkGet.stopRecording(new Success() {
				
				@Override
				public void run(String result) {
					Log.i("TAG", "MOVIE_MOVIE============stopRecording");
					progressDialog.dismiss();
					DeviceSingleton.getSingleton().setRecording(false);
					if(currentActivity instanceof DV_VidoPlayerActivity){
						DV_VidoPlayerActivity activity = (DV_VidoPlayerActivity) currentActivity;
						activity.changeMovieLiving();
						activity.startPreview();
					}
				}
			});
			break;
		case 6:
			//断开无响应
			setConnect(false);
			socketDisconnect();
			break;	
		case -7:
			// Code -7 sets storgeStatus to 1 and code -3 sets it to 2; socketDisconnect resets it
			// to 0.
			DeviceSingleton.getSingleton().storgeStatus = 1;
			break;
		case -3:
			DeviceSingleton.getSingleton().storgeStatus = 2;
			break;
		case -25:
			if(currentActivity instanceof DV_VidoPlayerActivity){
				DV_VidoPlayerActivity activity = (DV_VidoPlayerActivity) currentActivity;
				// Code -25 asks the player, if it is current, to query the battery.
				activity.getBattery();
			}
			break;
		default:
		}
	}
	private int sFlag=0;
	/**
	 * Resets storgeStatus; when the ignore flag is set it is consumed once with no UI, otherwise
	 * FeatureSelectActivity is told and the disconnect prompt is shown.
	 */
	private void socketDisconnect(){
		DeviceSingleton.getSingleton().storgeStatus = 0;
		if(ignoreDisconnectSocket){
			ignoreDisconnectSocket=false;
		}else{
			if(getCurrentActivity() instanceof FeatureSelectActivity){
				FeatureSelectActivity fs3006 = (FeatureSelectActivity) getCurrentActivity();
				fs3006.socketDisconnect();
			}
			showDialogDisconnect();
		}
	}
	/**
	 * Broadcasts the "finishAllActivity" action; with true it also clears currentActivity, so
	 * socetErrorHandler drops messages until another activity resumes.
	 */
	public void close(boolean b){
		closeAllActivity=b;
		Intent intent = new Intent();
		intent.setAction("finishAllActivity");
		sendBroadcast(intent);
		if(closeAllActivity) setCurrentActivity(null);
	}
	
	/**
	 * Connecting also clears isOffline; disconnecting leaves it unchanged.
	 */
	public void setConnect(boolean isConnect) {
		if(isConnect)
			instance.isOffline=false;
		this.isConnect = isConnect;
	}
	public boolean isConnect() {
		return isConnect;
	}
	public void setIgnoreDisconnectSocket(boolean ignore){
		ignoreDisconnectSocket=ignore;
	}
	public boolean isIgnoreDisconnectSocket(){
		return ignoreDisconnectSocket;
	}
	public AutoStartRecording autoStartRecording = new AutoStartRecording();
	
	/**
	 * Used after returning to the camera Wi-Fi: sends queryCurrent, reconnects the socket, then
	 * reports ReconnectWifi, which forgets the saved SSID and hides the progress dialog.
	 */
	public void afterToogleWifi(){
		Utils.lanuchTest3036();
		NetworkGet.netword(instance, Const.queryCurrent, new Success() {
			
			@Override
			public void run(String xmlResult) {
				if (DeviceSingleton.getSingleton().isRecording() == true) {
				} 
			}
		});
		connectSocket();
		dealNetCallback(CarDvApplication.ReconnectWifi);
		
	}
	public void setCloseAllActivity(boolean closeAllActivity) {
		this.closeAllActivity = closeAllActivity;
	}
	public boolean isCloseAllActivity() {
		return closeAllActivity;
	}
	public boolean isOffline =false;
	/**
	 * The dialog is built on the current activity, and reused while that activity stays current.
	 * Its buttons are set again on each call. It is shown only while disconnected and not in the
	 * background.
	 */
	public void showDialogDisconnect(){
		// The language is read on each call, so the button texts follow the current setting.
		Integer languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
		// A dialog belongs to the window of the activity it was built on, so a new one is made
		// whenever the current activity differs.
		if (mDialog==null||mDialogActivity!=getCurrentActivity()) {
			mDialogActivity=getCurrentActivity();
			mDialog=new CustomerDialog(getCurrentActivity());
			if(languge==0){
				mDialog.builder().setTitle("prompt")
				.setMsg("Seemingly did not even on the recorder, to set the connection to confirm")
				.setCancelable(false);
			}else{
				mDialog.builder().setTitle(getResources().getString(R.string.title_tip))
				.setMsg(getResources().getString(R.string.select_connect_content)).setCancelable(false);
			}
		}
		String conform;
		String cancel;
		if(languge==0){
			conform ="To connect";
			cancel="Cancel";
		}else{
			conform = "去连接";
			cancel="取消";
		}
		// The same instance is hidden, given fresh buttons and shown again below.
		mDialog.hide();
		mDialog.setPositiveButton(conform, 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectWifiActivity();
					}
				}).setNegativeButton(cancel, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel outside FeatureSelectActivity broadcasts the finish action
						// without clearing currentActivity.
						if(!getCurrentActivity().getClass().equals(FeatureSelectActivity.class)){
							instance.close(false);
						}
					}
				});
		if(!isConnect()&&!isBackground(this)){
			// show can throw when the activity's window is gone; the error is only logged.
			try{
				mDialog.show();
			}catch(Exception e){
				Log.e("CarDvApplication", e.getMessage());
			}
		}
	}
	
	/**
	 * Cancels only when a service instance is set and its static flag reports the download
	 * unfinished.
	 */
	public void cancleDownloadService(){
		if (instance.fileService!=null&&!DownloadFileService.bDownComplete) {
			instance.fileService.cancelDownLoad();
		}
	}

	/**
	 * Finds this app's process among running processes; true only when its importance is
	 * IMPORTANCE_BACKGROUND, false for any other importance or when it isn't listed.
	 */
	public boolean isBackground(Context context) {
		  ActivityManager activityManager = (ActivityManager) context
		    .getSystemService(Context.ACTIVITY_SERVICE);
		  List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
		    .getRunningAppProcesses();
		  for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		   if (appProcess.processName.equals(context.getPackageName())) {
		    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
		     Log.i("后台", appProcess.processName);
		     return true;
		    } else {
		     Log.i("前台", appProcess.processName);
		     return false;
		    }
		   }
		  }
		  return false;
		 }
	
	/**
	 * The previous dialog is hidden before a new one is built on the current activity, so only the
	 * latest is referenced.
	 */
	public void showProgressDialog(int messageId){
		if(mProgressDialog!=null){
			mProgressDialog.hide();
		}
		mProgressDialog=new ProgressDialog(getCurrentActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getResources().getString(messageId));
		mProgressDialog.show();
	}
	public void hideProgressDialog(){
		if(mProgressDialog!=null){
			mProgressDialog.hide();
		}
	}
	/**
	 * SSID of the camera Wi-Fi remembered before switching away; null means there is nothing to
	 * reconnect to.
	 */
	private String oldWifiSSidString;
	/**
	 * When connected, remembers the SSID, turns Wi-Fi off and tries to enable mobile data. On
	 * success ConnectionChangeReceiver reports the switch; otherwise a dialog offers mobile
	 * settings or a return to Wi-Fi. When not connected, ToogleToExternal is reported at once.
	 */
	public void disConnectWifi(Activity activity,Handler handler){
		netActivity=activity;
		this.toogleNetHandler=handler;
		if(isConnect){
			Integer languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
			oldWifiSSidString=Utils.getConnectWifiSsid();
			showProgressDialog(R.string.wait_along);
			// The flag is set before Wi-Fi goes off so the socket drop this causes doesn't show
			// the disconnect prompt.
			instance.setIgnoreDisconnectSocket(true);
			NetWorkStatus.toggleWiFi(netActivity,false);
			if(NetWorkStatus.setDataConnectionState(netActivity, true)){
				needOpen=true;
				registerNetReceiver();
				// After 2500 ms a toast appears if still waiting; needOpen stays true and the
				// receiver stays registered, so a later connection is still reported.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(needOpen){
							hideProgressDialog();
							Integer language=0;
							language = (Integer) SPUtil.get(netActivity, SettingKey.device_luaguage, 0);
							if(language==0)
								Toast.makeText(netActivity, "Please open the network connection", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(netActivity, R.string.open_network, Toast.LENGTH_SHORT).show();
						}
					}
				},2500);
			}else{
				hideProgressDialog();
				wifiDialog = new CustomerDialog(netActivity);
				String content=null;
				String title=null;
				String conform=null;
				String cancel=null;
				if(languge==0){
					content="Please open the mobile network or WIFI connection";
					title="Connect to external network";
					conform="Confirm";
					cancel="cancel";
				}else{
					title=getResources().getString(R.string.open_network_title);
					content=getResources().getString(R.string.open_network_content);
					conform=getResources().getString(R.string.conform);
					cancel=getResources().getString(R.string.cancel);
				}
				wifiDialog.builder().setTitle(title)
				.setMsg(content).setCancelable(false)
				.setPositiveButton(conform, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the phone app's mobile network settings by explicit component; if
						// it starts, the next reconnectWifi call is skipped, and if it is missing
						// only a toast is shown.
						Intent intent = new Intent("android.intent.action.MAIN");   
						ComponentName componetName  = new ComponentName( "com.android.phone","com.android.phone.MobileNetworkSettings");   
						intent.setComponent(componetName);  
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						try{
							instance.startActivity(intent); 
							cantReconnectWifi=true;
						}catch(ActivityNotFoundException e){
							Toast.makeText(netActivity, R.string.open_network, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(cancel,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel tries to return to the remembered Wi-Fi.
								reconnectWifi(toogleNetHandler);
							}
						}).show();
			}
		}else{
			dealNetCallback(CarDvApplication.ToogleToExternal);
		}
	}
	/**
	 * Dropping the handler means no result message is sent for the pending switch.
	 */
	public void cancleNetToogle(){
		if(toogleNetHandler!=null){
			toogleNetHandler=null;
		}
	}
	/**
	 * Returns false when it only consumes cantReconnectWifi or no SSID is remembered; true means
	 * an SSID was remembered, not that the connection succeeded.
	 */
	public boolean reconnectWifi(Handler handle){
		boolean success=false;
		if (cantReconnectWifi) {
			cantReconnectWifi=false;
		}else{
			toogleNetHandler=handle;
			reconnectOldWifi(true);
			success=(oldWifiSSidString==null)?false:true;
		}
		return success;
	}
	/**
	 * Acts only while the socket is not connected and an SSID is remembered. connectSSID is called
	 * here only when openWifi returns false; wifiReceiver calls this again, without the dialog
	 * fallback, once Wi-Fi reports enabled.
	 */
	public void reconnectOldWifi(boolean needShowDialog){
		if(!isConnect&&oldWifiSSidString!=null){
			if(canConnectWifiByApk()){
				boolean open=wiFiAdmin.openWifi();
				showProgressDialog(R.string.wifi_tip_connecting);
				if(!open){
					wiFiAdmin.connectSSID(oldWifiSSidString);
				}
			}else if(needShowDialog){
				showDialogDisconnect();
			}
		}
	}
	private ConnectionChangeReceiver mConnReceiver;
	private Activity netActivity;
	/**
	 * Registers at most once; unRegisterNetReceiver clears the reference so a later switch can
	 * register again.
	 */
	private void registerNetReceiver(){
		if(mConnReceiver==null){
			mConnReceiver=new ConnectionChangeReceiver();
			IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mConnReceiver, filter);
		}
	}
	private void unRegisterNetReceiver(){
		unregisterReceiver(mConnReceiver);
		mConnReceiver=null;
	}
	/**
	 * When mobile or Wi-Fi is connected and a switch is pending, hides the progress dialog,
	 * reports ToogleToExternal, clears needOpen and unregisters itself.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(mobNetInfo.isConnected()||wifiNetInfo.isConnected()){
				if(needOpen){
					hideProgressDialog();
					dealNetCallback(CarDvApplication.ToogleToExternal);
					needOpen=false;
					unRegisterNetReceiver();
				}
			}
		}
	}
	/**
	 * True from a successful mobile data request until the receiver sees a connection.
	 */
	private boolean needOpen=false;
	/**
	 * Sends one message with what Const.ToogleNetMessage and the type under "netTypeKey", then
	 * drops the handler, so each request gets at most one reply.
	 */
	private void dealNetCallback(int netType){
		if(netType==ReconnectWifi){
			oldWifiSSidString=null;
			hideProgressDialog();
		}
		if(toogleNetHandler!=null){
			Message message=new Message();
			message.what=Const.ToogleNetMessage;
			Bundle data=new Bundle();
			data.putInt("netTypeKey", netType);
			message.setData(data);
			toogleNetHandler.sendMessage(message);
			toogleNetHandler=null;
		}
	}
	public interface ToogleNetCallBack{
		public void toogleResult(boolean result);
	}
	private Handler toogleNetHandler;
	private CustomerDialog wifiDialog;
	/**
	 * True below API level 24; from 24 on, Wi-Fi choice goes to system settings and
	 * reconnectOldWifi can only show the prompt.
	 */
	public boolean canConnectWifiByApk(){
		return Tools.getSDKVersionNumber()<24;
	}
	private WifiAdmin wiFiAdmin;
	/**
	 * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; nothing happens
	 * when no activity is current.
	 */
	public void selectWifiActivity() {
		if(getCurrentActivity()!=null){
			if(instance.canConnectWifiByApk()){
				Intent wifiIntent = new Intent(getCurrentActivity(), WifiSelectActivity.class);
				wifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(wifiIntent);
			}else{
				Intent intent=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);   
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(intent);  
			}
		}
	}
	
	/**
	 * Of the Wi-Fi states, only enabled acts, retrying the old SSID. A connected network while not
	 * recording leads to a heartbeat; any other network state notifies WelcomeActivity of failure
	 * at once.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				Log.e("H3c", "wifiState" + wifiState);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					reconnectOldWifi(false);
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				}
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					if (isConnected && !DeviceSingleton.getSingleton().isRecording()) {
							final String registerStatusKey="cardv_register";
							SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(CarDvApplication.this);
							String status=preferences.getString(registerStatusKey, "");
							// The heartbeat is sent 3000 ms after the connected broadcast; the
							// activity is checked when the reply arrives, so only the one current
							// then is notified.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									NetworkGet.netword(CarDvApplication.this, Const.heartBeat, new Success() {
										
										@Override
										public void run(String xmlResult) {
											LogUtils.i("===CarDvApplication心跳返回="+xmlResult);
											// A non-empty heartbeat reply counts as success; an
											// empty one as failure.
											if(!TextUtils.isEmpty(xmlResult)){
												if(getCurrentActivity() instanceof WelcomeActivity) {
													WelcomeActivity fs3006 = (WelcomeActivity) getCurrentActivity();
													fs3006.wifiReconnect();
												}
											}else{
												if(getCurrentActivity() instanceof WelcomeActivity) {
													WelcomeActivity fs3006 = (WelcomeActivity) getCurrentActivity();
													fs3006.wifiReconnectFalse();
												}
											}
										}
									});
				                }
							}, 3000);
					} else {
						if(getCurrentActivity() instanceof WelcomeActivity) {
							WelcomeActivity fs3006 = (WelcomeActivity) getCurrentActivity();
							fs3006.wifiReconnectFalse();
						}
					}
				}
			}
		}
	};
}
