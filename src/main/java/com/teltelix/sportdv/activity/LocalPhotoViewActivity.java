/*
 * Shows one local image, whose path comes from the "imgUrl" extra, and lets the user share or
 * delete it. ImageLoader displays the image, while a separately decoded Bitmap only tells whether
 * the file can be read before sharing. Tapping share calls the application's disConnectWifi with
 * toogleNetHandler, and the system chooser is opened from switchNetResult. Every onStop marks that
 * the application's reconnectWifi should run on the next resume. Deleting removes the file,
 * broadcasts "pictureChange" and finishes with result 1 carrying the file name, so the thumbnail
 * grid can drop that entry.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.utils.NetWorkStatus;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.view.touchImageView.TouchImageView;

import java.io.File;

public class LocalPhotoViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key that LocalPhotoThumbNailActivity uses to pass the path; init reads the same literal.
	 */
	public static final String PHOTO_PATH = "imgUrl";
	/**
	 * Key for the file name returned with result 1 after a deletion.
	 */
	public static final String PHOTO_NAME = "photo_name";
	private String sImgPath = "";
	private String sImgName;
	private ImageView ivDetail, ivShare, ivDel;
	private Bitmap mBitmap;
	private ProgressDialog mProgressDialog;
	/**
	 * shouldReconnectWifi stays false until the first onStop, so the first onResume does not
	 * reconnect.
	 */
	private boolean needOpen = false, alreadyUnregister = false, shouldReconnectWifi = false;
	View mainView;
	private CustomerDialog mDialog,wifiDialog;
	private ConnectionChangeReceiver mConnReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater mInflater = LayoutInflater.from(this);
		mainView = mInflater.inflate(R.layout.activity_localpicview, null);
		setContentView(mainView);
		init();
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.tupian));

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mConnReceiver = new ConnectionChangeReceiver();
		mDialog = new CustomerDialog(this).builder().setTitle(getResources().getString(R.string.title_tip))
				.setMsg(getResources().getString(R.string.select_connect_content)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.select_connect), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CarDvApplication.instance.selectWifiActivity();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CarDvApplication.instance.close(false);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixels of the test decode; the displayed copy belongs to ImageLoader's own
		// memory cache.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop sets this flag, including the stop caused by opening the share chooser, and
		// tapping share clears it first, so returning from the chooser reconnects with the same
		// toogleNetHandler.
		if (shouldReconnectWifi) {
			CarDvApplication.instance.reconnectWifi(toogleNetHandler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		shouldReconnectWifi = true;
	}

	public void init() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sImgPath = extras.getString("imgUrl");
			// This name is sent back as PHOTO_NAME and compared with bare directory entry names in
			// the thumbnail list, so it must be the name without its folder.
			sImgName = Utils.getFileName(sImgPath);
		}
		ivDetail = (TouchImageView) mainView.findViewById(R.id.localpic);
		ivShare = (ImageView) mainView.findViewById(R.id.local_shared);
		ivDel = (ImageView) mainView.findViewById(R.id.local_imgdel);
		// Decoded only for the null check in onClick; decodeFile returns null when the file is
		// missing or is not a decodable image, and that blocks sharing.
		mBitmap = BitmapFactory.decodeFile(sImgPath, null);
		ivShare.setOnClickListener(this);
		ivDel.setOnClickListener(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_photo) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.default_photo) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成
		// ImageLoader takes a URI, so the plain path is wrapped with the file scheme.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(sImgPath), ivDetail, options);

	}

	private void beforeShare() {
		if (CarDvApplication.instance.isConnect()) {
			CarDvApplication.instance.setIgnoreDisconnectSocket(true);
			NetWorkStatus.toggleWiFi(this, false);
			if (NetWorkStatus.setDataConnectionState(this, true)) {
				needOpen = true;
				registerReceiver();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (needOpen) {
							mProgressDialog.hide();
							Toast.makeText(LocalPhotoViewActivity.this, R.string.open_network, Toast.LENGTH_SHORT)
									.show();
							showShare();
						}
					}
				}, 2500);
			} else {
				if (mProgressDialog != null) {
					mProgressDialog.hide();
				}
				wifiDialog = new CustomerDialog(this);
				wifiDialog.builder().setTitle(getResources().getString(R.string.open_network_title))
						.setMsg(getResources().getString(R.string.open_network_content)).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(Intent.ACTION_MAIN);
								ComponentName cName = new ComponentName("com.android.phone",
										"com.android.phone.MobileNetworkSettings");
								intent.setComponent(cName);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(LocalPhotoViewActivity.this, R.string.open_network, Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			}
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mConnReceiver, filter);
	}

	private void unregisterReceiver() {
		// alreadyUnregister stops the receiver from being unregistered twice, which Android
		// rejects with an IllegalArgumentException.
		if (mConnReceiver != null && !alreadyUnregister) {
			alreadyUnregister = true;
			unregisterReceiver(mConnReceiver);
		}
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Acts once either mobile data or Wi-Fi reports connected, and only while needOpen is
			// set.
			if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
				if (needOpen) {
					mProgressDialog.hide();
					unregisterReceiver();
				}
			}
		}
	}

	/**
	 * Hands the photo to the system's share sheet.
	 */
	private void showShare(){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sImgPath)));
		startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
	}

	/**
	 * The share button never opens the chooser itself; this override is where showShare runs once
	 * the network switch reports back.
	 */
	@Override
	public void switchNetResult(int result) {
		super.switchNetResult(result);
		// Only a ToogleToExternal result goes on to share.
		if (result == CarDvApplication.ToogleToExternal) {
			showShare();
		}
	}

	private void showShareResult(int stringId) {
		Toast.makeText(LocalPhotoViewActivity.this, getResources().getString(stringId), Toast.LENGTH_SHORT).show();
	}

	private void showAlertAfterShare() {
		if (!CarDvApplication.instance.isConnect() && !CarDvApplication.instance.isOffline) {
			mDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		int iClick = v.getId();
		switch (iClick) {
		case R.id.local_shared:
			// A null mBitmap means the file could not be decoded, so sharing is refused with a
			// toast.
			if(mBitmap == null){
				Toast.makeText(LocalPhotoViewActivity.this, getResources().getString(R.string.share_image_notexit), Toast.LENGTH_SHORT).show();
			}else {
				shouldReconnectWifi = false;
				CarDvApplication.instance.disConnectWifi(this, toogleNetHandler);
			}
			break;
		case R.id.local_imgdel:
			new CustomerDialog(this).builder().setTitle(getResources().getString(R.string.delete_pic_title))
					.setMsg(getResources().getString(R.string.delete_pic_content)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The delete runs synchronously on the UI thread, so this dialog is
							// dismissed in both branches right after the call.
							mProgressDialog = ProgressDialog.show(LocalPhotoViewActivity.this, null,
									getResources().getString(R.string.photo_deleteing));
							File file = new File(sImgPath);
							if (file.delete()) {
								mProgressDialog.dismiss();
								Toast.makeText(LocalPhotoViewActivity.this, R.string.delete_sucess, Toast.LENGTH_LONG)
										.show();
								// Listeners for "pictureChange" learn that a picture was removed,
								// and result 1 with PHOTO_NAME lets LocalPhotoThumbNailActivity
								// remove the same entry.
								Intent broad = new Intent("pictureChange");
								broad.putExtra("pictureChange", true);
								sendBroadcast(broad);
								Intent i = new Intent();
								Bundle b = new Bundle();
								b.putString(PHOTO_NAME, sImgName);
								i.putExtras(b);
								setResult(1, i);
								finish();
							} else {
								// On failure the activity stays open and sets no result.
								mProgressDialog.dismiss();
								Toast.makeText(LocalPhotoViewActivity.this, R.string.delete_failed, Toast.LENGTH_LONG)
										.show();
							}
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();

			break;
		}
	}
}
