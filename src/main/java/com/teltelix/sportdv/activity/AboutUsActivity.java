/*
 * Shows the about screen: the app version from the package manager, the device firmware string
 * fetched over the network, and a button that launches another installed app by its label. The
 * firmware display takes two chained requests. getDVVersion reads the version and, on status 0,
 * stores it in dvString and calls getConnectWifiSsid, whose reply decides how that text is
 * combined into textView3. Each request shows its own progress dialog and closes it when the reply
 * arrives.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.GetStatus;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.XmlParserModel;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends BaseActivity {

	private TextView tv_version;
	private Button mButton;
	private TextView textView3;
	private ProgressDialog mProgressDialog;
	private String dvString="";
	String wifiNameString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.about));

		mButton = (Button) findViewById(R.id.button1);
		textView3 = (TextView) findViewById(R.id.textView3);        
		tv_version = (TextView) findViewById(R.id.tv_version);        
		tv_version.setText(getVersion());

		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoWeChat();
			}
		});
        
		getDVVersion();
	}
	
	private void getDVVersion() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		NetworkGet.netword(this,Const.deviceVersion, new Success() {
			
			@Override
			public void run(String responseResult) {
				// The non-cancelable dialog is hidden on every reply, an empty one too. The
				// second request starts only after status 0.
				mProgressDialog.hide();
				if (!TextUtils.isEmpty(responseResult)) {
					Log.i("tag","version===="+responseResult);
					Integer status = GetStatus.getStatus(responseResult);
					if(status == 0){
						dvString = GetStatus.getString(responseResult);
						getConnectWifiSsid();
					}
				}
			}
		});
	}
	
	private void getConnectWifiSsid(){
		// The language setting defaults to 0 when unset; 0 gives the English message, and any
		// other value gives the Chinese one.
		Integer languge = (Integer) SPUtil.get(AboutUsActivity.this, SettingKey.device_luaguage, 0);
		final ProgressDialog lxdialog=new ProgressDialog(context);
		if (languge == 0) {
			lxdialog.setMessage("Waiting");
		}else{
			lxdialog.setMessage("等待获取中");
		}
		lxdialog.setCanceledOnTouchOutside(false);
		lxdialog.show();
		NetworkGet.netword(this,Const.videoGetModeVersionChange, new Success() {
			@Override
			public void run(String responseResult) {
				lxdialog.dismiss();
				XmlParserModel mXPM = new XmlParserModel(responseResult);
				// Status "-256" keeps the current text of textView3 and appends the firmware,
				// while any other status replaces the text with the about_us_x7 string plus the
				// firmware. Example: dvString "X" with status "-256" appends "FW:X" to whatever is
				// already shown.
				if (mXPM.getStatus().equals("-256")) {
					textView3.setText(textView3.getText().toString()+ "FW:"+dvString);
				} else {
					textView3.setText(getString(R.string.about_us_x7)+"FW:"+dvString);
				}
				Log.i("TAG", "Charge=========="+responseResult);
			}
		});
	}
	
	/**
	 * Builds the version_name string followed by this package's versionName, and returns an empty
	 * string if the lookup throws.
	 */
	public String getVersion(){
		String versionName = "";
		 try {  
				PackageManager manager = this.getPackageManager();  
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0); 
				String version = info.versionName;  
				versionName = getString(R.string.version_name)+ version; 
			} catch (Exception e) {  
				e.printStackTrace();  
			} 
		 
		 return versionName;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Finds the first non-system app whose label equals the wechat_appname string and starts its
	 * launch intent; when no label matches, a long toast with uninstall_wechat is shown instead.
	 */
	private void gotoWeChat() {
		PackageManager packageManager = getPackageManager(); 
		List<PackageInfo> allApps = getAllApps();
		
		String packageName = null;
		
		for (int i = 0; i < allApps.size(); i++) {
			
			PackageInfo appPackageInfo = allApps.get(i);
			// Labels are compared exactly with equals, so a label that differs in case or wording
			// does not match.
			String appLabel = packageManager.getApplicationLabel(appPackageInfo.applicationInfo).toString();
			
			if(appLabel.equals(getResources().getString(R.string.wechat_appname))){
				packageName = appPackageInfo.packageName;
				break;
			}
		}
		if(packageName != null){
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			this.startActivity(intent);
		}else {
			Toast.makeText(this, getResources().getString(R.string.uninstall_wechat), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Keeps installed packages whose applicationInfo flags lack FLAG_SYSTEM; because FLAG_SYSTEM
	 * is a single bit, the masked value is 0 for those apps and passes the check.
	 */
	public List<PackageInfo> getAllApps() {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();

		PackageManager pManager = getPackageManager();

		List<PackageInfo> packlist = pManager.getInstalledPackages(0);
		for (int i = 0; i < packlist.size(); i++) {
			PackageInfo pak = packlist.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak);
			}
		}

		return apps;
	}
}
