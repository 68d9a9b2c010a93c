/*
 * Serves as the launch screen: it shows the app version, clears the stored-files directory on the
 * first run after install, and then moves on to the next page. In device mode it moves on straight
 * away. Otherwise it first asks the server for version info, racing the request against a 3-second
 * timer, and may offer an update download and install. Every branch ends in showAdv, which posts a
 * delayed jump to the splash or feature-select page on the static mHandler, finishes this activity
 * and clears the handler. queryConnectStatus starts a separate chain: heartbeat, then socket
 * connect, then prepare job, then start recording, then open the live view. The static
 * perpareJobSuccess and onlyOnce hold that chain's state across activity instances.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.AMapLocation.AMapLocationa;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.AutoUpdateManager;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.PostNetWork;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.utils.VersionInfo;
import com.teltelix.sportdv.view.CustomerDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;
import org.videolan.vlc.AudioServiceController;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import org.xmlpull.v1.XmlPullParser;

/**
 * 类名: MainActivity
 * 功能: APP启动首页面
 */
public class MainActivity extends BaseActivity implements AMapLocationListener {
    private ImageView logo_imgView;
	
	/**
	 * Delay used by showAdv(true); showAdv(false) waits only 10 ms.
	 */
	private static final long ANIMATION_DUATION=1200;//ms
	/**
	 * Message codes handled by mHandler in onCreate; each code either shows the update dialog or
	 * moves on via showAdv.
	 */
	private static final int UPDATA_CLIENT = 1;
    private static final int GET_UNDATAINFO_ERROR = 2;
    private static final int DOWN_ERROR = 3;
    private LocationManagerProxy mLocationManagerProxy;
    
    private TextView versionTextView;
    private String uploadUrl;
    /**
     * Set by installApk, so that onResume moves on to the next page when the system installer
     * returns to this screen.
     */
    private boolean replaceLanuch;//替换安装时启动
    /**
     * Set only by timeoutRunnable; once true, handleResult ignores a late server reply so the next
     * page is not opened twice.
     */
    private boolean timedOut;//3s已过，已进入下一页面
    
    /**
     * Static reference used by the static perpareJobSuccess callback to reach the current
     * instance's showLivingView.
     */
    private static MainActivity mainActivity;
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares against it to
	 * detect a second press within 2 seconds.
	 */
	private long firstime = 0;
	
	
    private static final String TAG = "MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		logo_imgView = (ImageView)findViewById(R.id.logo_img);
		int imageid = 0;
		if (CarDvApplication.instance.isMachine) {
		}
		logo_imgView.setImageResource(imageid);
		
		// Must be set before any heartbeat chain runs, because perpareJobSuccess calls back
		// through this static field.
		mainActivity = this;
		
        // Message handling runs on the main thread, so the download thread in downLoadApk can
        // report DOWN_ERROR here and the toast and navigation happen on the UI thread.
        mHandler = new Handler() {
            	public void handleMessage(Message msg) {
            		super.handleMessage(msg);
            		switch (msg.what) {
            		case UPDATA_CLIENT:
            			//对话框通知用户升级程序
            			showUpdataDialog();
            			break;
            		case GET_UNDATAINFO_ERROR:
            			//服务器超时 无法获取最新版本信息
            			showAdv(true);
            			break;
            		case DOWN_ERROR :
            			showAdv(false);
            			Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_apk_failed), Toast.LENGTH_SHORT).show();
            			break;
            		default:
            			break;
            		}
            	}
            };
        
        // Runs before init so the stored directory is cleared before anything else on this screen
        // starts.
        deleteFileWhenInstall();
        init();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a back press at t=0 shows the toast and is consumed; a second press at t=1500
		// ms falls inside the 2000 ms window, closes the app state and lets the default back
		// handling finish the activity.
		if (CarDvApplication.instance.isMachine) { //行车仪模式下，拦截返回键为退出app，避免视频过程拦截
			if (keyCode == KeyEvent.KEYCODE_BACK) {
			    long secondtime = System.currentTimeMillis(); 
			     if (secondtime - firstime > 2000) { 
			             Toast.makeText(this, R.string.exit_application, Toast.LENGTH_SHORT).show();
			                firstime = System.currentTimeMillis(); 
			                return true;
			     } else { 
			    	 CarDvApplication.instance.close(true);
			    	 CarDvApplication.instance.firstNeedPerpare = true;
			         return super.onKeyDown(keyCode, event);
		     }
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Outside device mode, back is always consumed, so the user cannot leave during the
			// update check or timeout.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// True only after installApk launched the installer; moving on here keeps the user from
		// being stuck on this screen when they return.
		if (replaceLanuch) {
			showAdv(false);
		}
		if (CarDvApplication.instance.isMachine) {
			// Device mode binds the audio service for the visible period; onPause unbinds it, so
			// bind and unbind stay paired.
			AudioServiceController.getInstance().bindAudioService(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (CarDvApplication.instance.isMachine) {
			AudioServiceController.getInstance().unbindAudioService(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void init(){
		versionTextView = (TextView)findViewById(R.id.version_textview);
		String versionString = getString(R.string.version_name) + getVersion();
		versionTextView.setText(versionString);
		new AMapLocationa(this).init();
		
		if (CarDvApplication.instance.isMachine) {
			// Resets the static flag so a later heartbeat chain may open the live view again, even
			// if a previous instance already opened it.
			onlyOnce = false;
			showAdv(true);
		} else {
			// Only outside device mode does the version check run, together with its 3-second
			// fallback timer.
			checkUpdateInfo();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		mLocationManagerProxy.destroy();
	}
	
	
	/**
	 * Guards perpareJobSuccess so that the live view opens at most once after each reset in init,
	 * even if recording succeeds repeatedly.
	 */
	private static boolean onlyOnce = false;
	
	public void showLivingView(){
		DV_VidoPlayerActivity.start(CarDvApplication.getInstance(), DeviceSingleton.getSingleton().livingAddress(), null,0,true);
	}

	public void queryConnectStatus() {
		// An empty heartbeat reply is treated as no device connection and leads to a dialog
		// offering manual connection or local files. A non-empty reply is parsed for its Status
		// element.
		NetworkGet.netword(this, Const.heartBeat, new Success(){
			@Override
			public void run(String xml) {
				if (TextUtils.isEmpty(xml)) {
					new CustomerDialog(MainActivity.this).builder()
					.setTitle(MainActivity.this.getResources().getString(R.string.title_tip))
					.setMsg(MainActivity.this.getResources().getString(R.string.select_connect_content))
					.setCancelable(true)
					.setPositiveButton(MainActivity.this.getResources().getString(R.string.select_connect), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Chooses between the in-app WiFi picker and the system WiFi settings,
							// depending on whether the application can connect WiFi itself.
							if(CarDvApplication.getInstance().canConnectWifiByApk())
							{
								//可通过应用连接时,进入手动连接页面。
								MainActivity.this.startActivity(new Intent(MainActivity.this,WifiSelectActivity.class));
							}else{
								//否则进入wifi配置页面
								MainActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
							}
						}
					}).setNegativeButton(MainActivity.this.getResources().getString(R.string.select_local_files), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Marks offline mode before opening local resources, so other pages
							// can tell that no device is attached.
							CarDvApplication.getInstance().isOffline = true;
							MainActivity.this.startActivity(new Intent(MainActivity.this, LocalResourceSelectActivity.class));
						}
					}).show();
				}else{

					CarDvApplication.getInstance().connectSocket();
                    
					//解析心跳包
                    InputStream tInputStringStream = new ByteArrayInputStream(xml.getBytes());   
                    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例   
                    // Stays empty if no Status tag is found or parsing throws, in which case the
                    // comparison below fails and the chain stops.
                    String status = "";
                    try {   
                        parser.setInput(tInputStringStream, "UTF-8");               //设置输入流 并指明编码方式  

                        int eventType = parser.getEventType();   
                        while (eventType != XmlPullParser.END_DOCUMENT) {   
                            switch (eventType) {   
                            case XmlPullParser.START_DOCUMENT:  
                                break;   
                            case XmlPullParser.START_TAG:   

                                String startName = parser.getName();
                                if ("Status".equals(startName)){
                                	// If several Status tags appear, the last one read wins.
                                	status = parser.nextText();
                                }
                                
                                break;   
                            default:
                            	break;
                            }   
                            eventType = parser.next();   
                        }   
                    } catch (Exception e) {   
                        e.printStackTrace();   
                    }   
                    
					if (Const.Success.equals(status)) {
						// Only a status equal to Const.Success goes on to the prepare, record and
						// live-view chain.
						Utils.perpareJobAfterConnect(perpareJobSuccess);
					}
				}
			}
		});
	}
	
	/**
	 * Static callback: after the prepare job succeeds it starts recording, and on a non-empty
	 * recording reply it opens the live view once through the static mainActivity reference.
	 */
	private static final Success perpareJobSuccess = new Success() {
		@Override
		public void run(String result) {
			NetworkGet.begainRecording(new Success(){
				@Override
				public void run(String recordResult) {
					if (!TextUtils.isEmpty(recordResult) && !onlyOnce) {
						onlyOnce = true;
						mainActivity.showLivingView();
					}
				}
			});
		}
	};
	
    /**
     * Returns the installed versionName, or an empty string if the package lookup fails;
     * handleResult parses this value as a float.
     */
    public String getVersion() {
    	String version = "";
    	try {
    		PackageManager manager = this.getPackageManager();
        	PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
        	version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        return version; 
    }
    
    private void deleteFileWhenInstall() {
    	// The cardv_install flag defaults to true, so the directory is wiped only on the first
    	// launch after install or after app data is cleared.
    	SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
    	boolean isFirstIn = preferences.getBoolean("cardv_install", true);
    	if (isFirstIn) {
    		SharedPreferences.Editor editor = preferences.edit();
    		// The flag is cleared and committed before deleting, so the wipe is not repeated on
    		// later launches even if the deletion is partial.
    		editor.putBoolean("cardv_install", false);
    		editor.commit();
    		File file = new File(Const.STORE_DIRECTORY);
    		if (file.exists()) {
    			deleteFile(file);
    		}
    	}
    }

    /**
     * 递归删除文件和文件夹
     * @param file     要删除的根目录
     */
    private void deleteFile(File file) {
        if (file.exists()) { //判断文件是否存在
            if (file.isFile()) { //判断是否是文件
                file.delete(); //删除文件
            } else if (file.isDirectory()) { //否则如果它是一个目录
                File[] files = file.listFiles(); //声明目录下所有的文件 files[];
                // Children are removed first because File.delete fails on a directory that still
                // has entries.
                for (int i = 0;i < files.length;i ++) { //遍历目录下所有的文件
                    deleteFile(files[i]); //把每个文件用这个方法进行迭代
                }
                file.delete(); //删除文件夹
            }
        } else {
            System.out.println("所删除的文件不存在");
        }
    }
    
    /**
     * 检测软件更新
     */
    private void checkUpdateInfo() {
    	// Timeout fallback: if no reply is handled within 3 s, timeoutRunnable moves on with
    	// showAdv(false). handleResult cancels this runnable when a reply arrives first.
    	mHandler.postDelayed(timeoutRunnable, 3000); //过3s还没有返回结果，则直接进入
    	Request request = PostNetWork.getNetWork(MainActivity.this, Const.checkVersionInfo + platformString(), new Success(){

			@Override
			public void run(final String result) {
				handleResult(result);
			}
    	});
    	// Volley policy: 1000 ms initial timeout, one retry, backoff multiplier 1.
    	request.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1));
    }
    
    /**
     * Builds the suffix added to the version-check URL. It is "pub_apk" by default, or the
     * alternate platform prefix plus "_apk" when VersionInfo reports that variant.
     */
    private String platformString() {
    	String platform = "pub";
    	if (VersionInfo.singleVersion().getCurrentVersion() == VersionInfo.LenovoVerion) {
    		platform = "lenovo";
		}
    	return platform + "_apk";
    }
    
    private void handleResult(String result) {
    	if (timedOut) {
    		return;
    	}
    	if (mHandler != null) {
    		// Cancels the pending 3-second fallback so that only this reply drives navigation.
    		mHandler.removeCallbacks(timeoutRunnable);
    	}
    	
    	if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String versionString = jsonObject.getString("versionCode");
				String currentVersionString = getVersion();
				// Versions are compared as floats. Example: current "2.0" and server "2.1" give
				// 2.1 > 2.0, so the update dialog appears; equal or lower goes on after 1200 ms. A
				// non-numeric versionName throws and takes the catch path.
				float currentVersion = Float.parseFloat(currentVersionString);
        		float serverVersion = Float.parseFloat(versionString);
				if (serverVersion > currentVersion) {
	        		// The download URL is stored in uploadUrl, where the dialog's confirm button
	        		// reads it.
	        		uploadUrl = jsonObject.getString("url");
	        		showUpdataDialog();
	        	} else {
	        		//正常进入主菜单
					showAdv(true);
				}
			} catch (Exception e) {
				//如果解析失败，正常进入
				if (mHandler != null) {
                	// JSON or number parse failures are routed as GET_UNDATAINFO_ERROR, which
                	// moves on with the normal 1200 ms delay.
                	Message msg = new Message();
        			msg.what = GET_UNDATAINFO_ERROR;
        			mHandler.sendMessage(msg);
                }
			}
		} else {
			if (mHandler != null) {
            	Message msg = new Message();
    			msg.what = GET_UNDATAINFO_ERROR;
    			mHandler.sendMessage(msg);
            }
		}
    }
    
    private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			timedOut = true;
			showAdv(false);
        }
    };
	
	/**
	 * 弹出更新对话框
	 */
	private void showUpdataDialog(){
		// The dialog cannot be cancelled, so the user must choose either download or skip; skip
		// moves on after 10 ms.
		new CustomerDialog(this)
		.builder()
		.setTitle(getResources().getString(R.string.title_tip))
		.setMsg(getResources().getString(R.string.check_update_info))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.update_conform), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadApk(uploadUrl);
			}
		}).setNegativeButton(getResources().getString(R.string.skip_version), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAdv(false);
			}
		})
		.show();
	}
	
	protected void downLoadApk(final String uploadUrl) {
		final ProgressDialog pd;  //进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getResources().getString(R.string.download_new_apk));
		pd.setCancelable(false);
		pd.show();
		// The download runs off the main thread with the progress dialog passed in for updates.
		// Any failure posts DOWN_ERROR, which shows a toast and moves on.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = AutoUpdateManager.getFileFromServer(uploadUrl, pd);
					// Waits 3 s after the download before launching the installer.
					sleep(3000);
					installApk(file);
					pd.dismiss(); //结束掉进度条对话框
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	protected void installApk(File file) {
		// Set before launching the installer so onResume moves on when the user comes back.
		replaceLanuch = true;
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * 显示广告
	 */
	private static Handler mHandler;
	private void showAdv(boolean delay) {
		// Example: showAdv(true) waits 1200 ms, and showAdv(false) waits 10 ms.
		long delayTime = delay ? ANIMATION_DUATION : 10;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(MainActivity.this, SplashActivity.class);
				String urlString = CarDvApplication.getInstance().getHomePageUrl();
				// A home-page URL no longer than Const.showShoppingMallLimit sends the user to
				// FeatureSelectActivity instead of SplashActivity.
				if (urlString.length() <= Const.showShoppingMallLimit) {
					intent = new Intent(MainActivity.this, FeatureSelectActivity.class);
				}
				
				// Forwards any notification payload that launched this activity, so the next page
				// can handle it.
				if (MainActivity.this.getIntent().getBundleExtra("notification_data") != null) {
					intent.putExtra("notification_data", MainActivity.this.getIntent().getBundleExtra("notification_data"));
				}
				MainActivity.this.startActivity(intent);
				MainActivity.this.finish();
				
				mHandler = null;
			}
		}, delayTime);
	}
}
