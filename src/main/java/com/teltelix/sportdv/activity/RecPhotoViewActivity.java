/*
 * Shows one photo from the device's web address at full size, and lets the user save it to the
 * phone album or delete it on the device. init reads the path and list position from the intent
 * and asks Universal Image Loader twice: once to fill the zoomable view, and once to keep the
 * decoded bitmap in mBitmap for saving. Saving runs on a worker thread, which writes a JPEG to
 * Const.ALBUM_PATH, broadcasts "pictureChange" and reports through dealHandler. Deleting sends a
 * GET ending in ?del=1, and the reply counts as success if it is either the text "Delete file ok"
 * or XML whose Status equals Const.Success. The caller gets result code 2 after a save, or result
 * code 1 with the list position after a delete.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.view.touchImageView.TouchImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class RecPhotoViewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivDetail;
	private ImageView ivDown;
	private ImageView ivDel, ivShare;
	/**
	 * Index of this photo in the caller's list, sent back only after a successful delete so the
	 * caller can drop that entry.
	 */
	private int position;
	private ProgressDialog mSaveDialog = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Null until loadImage's onLoadingComplete runs, and saving compresses whatever this holds.
	 */
	private Bitmap mBitmap;
	private String imgCachePathString;
	/**
	 * Last path segment of sImgPath, used as the album file name so the saved copy keeps the
	 * device's name.
	 */
	private String sImgName;
	private View mainView;
	/**
	 * Nothing here assigns it, so every result sent back carries false.
	 */
	private boolean bCollect = false;
	private String sImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 多语言更改
		CarDvApplication.UpdateLanguage(getResources());
		mainView = View.inflate(this, R.layout.activity_onlinepicview, null);
		setContentView(mainView);
		// init looks up views in mainView, so it must run after mainView is inflated.
		init();
		setTitleBarBack();// 标题栏返回
		setTitleBarTitle(getResources().getString(R.string.tupian)); // 标题栏中间文字
	}

	public void init() {
		// Expects the extras "imgPath" and "imgPos", and an intent with no extras throws here.
		Bundle bundle = getIntent().getExtras();

		sImgPath = bundle.getString("imgPath");
		position = bundle.getInt("imgPos");

		int startIndex = sImgPath.lastIndexOf('/') + 1;
		sImgName = sImgPath.substring(startIndex);

		// The cast shows the layout's view is a TouchImageView, which supplies zoom and pan.
		ivDetail = (TouchImageView) mainView.findViewById(R.id.chakantu);
		ivDown = (ImageView) mainView.findViewById(R.id.iv_imgdown);
		ivDel = (ImageView) mainView.findViewById(R.id.iv_imgdel);
		ivDown.setOnClickListener(this);
		ivDel.setOnClickListener(this);
		// 采用universalimageloader方式获取图片
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_photo) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.default_photo) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 是否緩存都內存中
				.cacheOnDisk(true)// 是否緩存到sd卡上
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 获取图片
		ImageLoader.getInstance().loadImage(sImgPath, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				mBitmap = bitmap;
				// Looks up the disk cache by the same URI that was just loaded, to get the cached
				// file's path.
				imgCachePathString = ImageLoader.getInstance().getDiskCache().get(sImgPath).getPath();
			}
		});
		// 显示图片
		ImageLoader.getInstance().displayImage(sImgPath, ivDetail, options);

	}

	/**
	 * readStream 从输入流中读取数据
	 * 
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// read fills at most 1024 bytes per pass and returns -1 at end of stream, so every chunk
		// is copied until then.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		// Closes the caller's stream as well, so it can't be read again after this returns.
		inStream.close();
		return outStream.toByteArray();
	}

	/*
	 * 获得图片资源
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Gives up connecting after 5 seconds, and any status other than 200 returns null, which
		// callers must check.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	private Runnable saveFileRunnable = new Runnable() {
		public void run() {
			try {
				boolean result = saveFile(mBitmap, sImgName);
				if (result) {
					// 存储图片成功，发送广播通知各个Activity去更新
					Intent sendBroad = new Intent("pictureChange");
					sendBroad.putExtra("pictureChange", true);
					sendBroadcast(sendBroad);
				}
				// The worker thread can't show a Toast itself, so the outcome goes as a boolean to
				// dealHandler.
				Message msg = dealHandler.obtainMessage();
				Bundle alertBundle = new Bundle();
				alertBundle.putBoolean("storePicSuccess", result);
				msg.setData(alertBundle);
				dealHandler.sendMessage(msg);
				// 返回结果到照片列表界面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("collect", bCollect);
				intent.putExtras(bundle);
				// Result code 2 tells the list screen a save happened, as opposed to code 1 for a
				// delete.
				setResult(2, intent);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismissing in finally closes the progress dialog even when saving throws.
				mSaveDialog.dismiss();
			}
		}
	};

	private Handler dealHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a successful save shows a message, and a failed one closes the dialog silently.
			boolean result = msg.getData().getBoolean("storePicSuccess");
			if (result) {
				Toast.makeText(RecPhotoViewActivity.this, getResources().getString(R.string.store_success),
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	// 存储图片到相册目录，文件名与设备上的图片名相同
	private boolean saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(Const.ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// The path is a plain concatenation, so ALBUM_PATH must end with a separator, and an
		// existing file with that name is overwritten.
		File myCaptureFile = new File(Const.ALBUM_PATH + sImgName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		boolean result = false;
		try {
			// Quality 80 on the 0–100 JPEG scale, and compress returns false if it couldn't write
			// the image.
			result = bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			// A failed save leaves no empty file in the album.
			bos.close();
			if (!result) {
				myCaptureFile.delete();
			}
		}
		return result;
	}

	public void onClick(View v) {
		int iClick = v.getId();
		switch (iClick) {
		case R.id.ibtn_return:
			finish();
			break;
		case R.id.iv_imgdown:
			// 图片下载按钮的响应事件
			mSaveDialog = ProgressDialog.show(RecPhotoViewActivity.this, getResources().getString(R.string.store_pic),
					getResources().getString(R.string.store_pic_ing), true);
			new Thread(saveFileRunnable).start();
			// 保存图片到手机
			break;
		case R.id.iv_imgdel:
			// 图片删除按钮的响应事件
			new CustomerDialog(this).builder().setTitle(getResources().getString(R.string.delete_pic_title))
					.setMsg(getResources().getString(R.string.delete_pic_content)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mProgressDialog = ProgressDialog.show(RecPhotoViewActivity.this, null,
									getResources().getString(R.string.photo_deleteing));
							// 取最后一个冒号后的部分，合并双斜杠，拼接删除地址
							String[] seprateString = sImgPath.split("\\:");
							String lastsString = seprateString[seprateString.length - 1];
							lastsString = lastsString.replaceAll("\\//", "/");
							String sDelUrl = "http:" + "/" + lastsString + "?del=1";
							// 网络请求删除图片
							NetworkGet.netword(context, sDelUrl, new Success() {
								@Override
								public void run(String result) {
									// A null or empty reply counts as a failed delete.
									if (TextUtils.isEmpty(result)) {
										// 删除图片不成功
										mProgressDialog.dismiss();
										Toast.makeText(RecPhotoViewActivity.this, R.string.delete_failed,
												Toast.LENGTH_SHORT).show();
									} else {
										// Some replies are this plain text rather than XML, so it
										// is checked before parsing.
										if(result.equals("Delete file ok")){
											//删除图片成功
											mProgressDialog.dismiss();
											Toast.makeText(RecPhotoViewActivity.this, R.string.delete_sucess,
													Toast.LENGTH_SHORT).show();
											// 返回修改图片列表
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putInt("position", position);
											bundle.putBoolean("collect", bCollect);
											intent.putExtras(bundle);
											setResult(1, intent);
											finish();
										}else{
											// 解析Status 0删除成功
											ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
													result.getBytes());
											XmlPullParser parser = Xml.newPullParser();
											String status = "";
											try {
												parser.setInput(tInputStringStream, "UTF-8");
												int type = parser.getEventType();
												while (type != XmlPullParser.END_DOCUMENT) {
													switch (type) {
													case XmlPullParser.START_TAG:
														String startName = parser.getName();
														if ("Status".equals(startName)) {
															// nextText returns the element's text, and if
															// several Status tags appear, the last one wins.
															status = parser.nextText();
														}
														break;
													}
													type = parser.next();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mProgressDialog.dismiss();
											if (Const.Success.equals(status)) {
												// 删除图片成功
												Toast.makeText(RecPhotoViewActivity.this, R.string.delete_sucess,
														Toast.LENGTH_SHORT).show();
												// 返回修改图片列表
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putInt("position", position);
												bundle.putBoolean("collect", bCollect);
												intent.putExtras(bundle);
												setResult(1, intent);
												// Closing here returns code 1 with the position, so
												// the caller removes the deleted entry.
												finish();
											} else {
												Toast.makeText(RecPhotoViewActivity.this, R.string.delete_failed,
														Toast.LENGTH_SHORT).show();
											}
										}
									} 
								}
							});

						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
		default:
			break;
		}
	}
}
