/*
 * Sends commands to the camera device one at a time through a Volley queue, and also offers an
 * unqueued JSON POST and a threaded multipart file upload. netword appends a RequestModel to a
 * static list. cricleRequest starts the head only while CarDvApplication.instance.isRelease is
 * true. networdDo clears that flag, and every completion path sets it back, removes the model and
 * calls cricleRequest again, so queued requests run strictly in order. Before sending, 2001
 * requests are checked against DeviceSingleton and may be answered locally with RESP_GOON. Replies
 * update DeviceSingleton, and the status-query reply also refills RequestConfigManager's menu list
 * and status map.
 */
package com.teltelix.sportdv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.util.LogUtils;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.utils.QueryCurrentStates;
import com.teltelix.sportdv.dv.utils.RequestConfigManager;
import com.teltelix.sportdv.myinterface.JsonSuccess;
import com.teltelix.sportdv.myinterface.Success;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class NetworkGet {
	private static Date lastBegainRecorDate;
	private static final int openOrStopDuraing = 3;
	private static boolean stopRecordFailed = false; // 标记当前撮像头是否停止录制失败

	/**
	 * Pending requests in arrival order; the head stays here while in flight and is removed only
	 * when it completes, so cricleRequest always restarts from index 0.
	 */
	private static final ArrayList<RequestModel> list = new ArrayList<RequestModel>();

	/**
	 * Built when the class is first loaded, so CarDvApplication.instance must exist by then;
	 * shared by queued commands and by outNetword.
	 */
	private static RequestQueue requestQueue = Volley
			.newRequestQueue(CarDvApplication.instance);
	private static final NetworkGet dSingleton = new NetworkGet();
	/**
	 * Holds the last context passed to netword or outNetword; outNetword reads the app version
	 * through it.
	 */
	private static Context activity;
	/**
	 * Handed to a caller's Success instead of the device reply when a 2001 request was skipped
	 * locally or handleResponse accepted its reply, so it differs from raw XML and from "" on
	 * failure.
	 */
	public static final String RESP_GOON = "Goon";
	/**
	 * Set by uploadFile and read from the upload thread, which posts each outcome to it.
	 */
	private Handler uploadHandler;
	/**
	 * Fixed file at the root of external storage; its last path segment becomes the filename sent
	 * in the upload.
	 */
	private String filePathString = Environment.getExternalStorageDirectory()
			+ "/FW96655A.bin";

	// 上传文件
	public void uploadFile(Handler upHandler) {
		// Stored before the thread starts so the thread sees it; a later call replaces it for any
		// upload still running.
		this.uploadHandler = upHandler;
		if (filePathString != null) {
			new UploadFileThread().start();
		}
	}

	/**
	 * Private so getSingleton's instance is the only one; only uploadFile needs an instance, the
	 * rest is static.
	 */
	private NetworkGet() {

	}

	public static NetworkGet getSingleton() {
		return dSingleton;
	}

	/**
	 * Reached only through cricleRequest, which has already checked isRelease and picked
	 * list.get(0).
	 */
	public static void networdDo(RequestModel requestModel) {

		 // The lock covers only preparing the request and handing it to Volley; the listeners
		 // below run later, outside it.
		 synchronized (CarDvApplication.instance) {

		final String url = requestModel.urlString;
		// 解析URL，替换cmd中的命令
		Uri uri = Uri.parse(url);
		// Each query value is null when absent; a non-null del shows the delete progress dialog
		// until the request ends.
		final String cmdString = uri.getQueryParameter("cmd");
		final String param = uri.getQueryParameter("par");
		final String delString = uri.getQueryParameter("del");
		// Only the outgoing URL is rewritten; url keeps the original text so the
		// Const.queryCurrent comparison below still matches.
		String newUrlString = needReplaseCmd(url);
		final Success success = requestModel.response;

		// Marks a request as in flight; cricleRequest starts nothing else until a completion path
		// below sets this back to true.
		CarDvApplication.instance.isRelease = false;
		// 单独开启或者关闭录制的情况

		if (cmdString != null
				&& cmdString.equals("2001")
				&& handleRequest(cmdString, param)) {
			// A 2001 request is answered locally when handleRequest says it need not be sent;
			// thanks to the && order, handleRequest and its stopAutoRecord side effect only run
			// for cmd 2001.
			success.run(RESP_GOON);
			CarDvApplication.instance.isRelease = true;
			// 判断是否存在，并删除
			if (list.contains(requestModel)) {
				list.remove(requestModel);
			}
			// This recurses into networdDo while still holding the reentrant lock, so a run of
			// skipped 2001 requests is drained within this one call.
			cricleRequest();
		} else {
			// 处理删除命令
			if (delString != null) {
				// Shown here and hidden by handleDelResponse on success and error alike.
				handleDelRequest();
			}

			Log.i("NetworkGet", "cmd == " + cmdString + "par = " + param
					+ "newUrl = " + newUrlString);
			// Volley delivers both listeners on the main thread; each one clears this request from
			// the list and restarts the queue, so the next request waits until this one answers or
			// times out.
			StringRequest stringRequest = new StringRequest(newUrlString,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							LogUtils.i("===" + cmdString + "response"
									+ response);
							// 处理删除的情况
							if (delString != null) {
								handleDelResponse();
							}
							
							// True only for a 2001 reply that reports success; the caller then
							// gets RESP_GOON instead of the XML.
							if (handleResponse(cmdString, param, response)) {
								success.run(RESP_GOON);
							} else {
								// For the status query, the XML is parsed into DeviceSingleton and
								// RequestConfigManager before the caller sees it.
								if (url.equals(Const.queryCurrent)) {
									handleDeviceStatus(response);
								}
								success.run("" + response);
							}
							CarDvApplication.instance.isRelease = true;
							// 判断是否存在，并删除
							if (list.contains(requestModel)) {
								list.remove(requestModel);
							}
							cricleRequest();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Failures reach the caller as an empty string, and the queue then
							// moves on just as after a success.
							success.run("");
							Log.i("tag", "error===" + error.getMessage());
							// 处理删除的情况
							if (delString != null) {
								handleDelResponse();
							}

							CarDvApplication.instance.isRelease = true;
							// 判断是否存在，并删除
							if (list.contains(requestModel)) {
								list.remove(requestModel);
							}
							cricleRequest();
						}
					});
			// 15 s timeout and zero retries: an unreachable device fails once after 15 s instead
			// of holding the queue through retries.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			 requestQueue.add(stringRequest);
		}

		 }
	}

	/**
	 * The request starts at once only if nothing is in flight; otherwise it waits behind earlier
	 * entries.
	 */
	public static void netword(Context context, String url, Success success) {

		activity = context;
		// 放入队列
		RequestModel model = new RequestModel();
		model.urlString = url;
		model.response = success;
		list.add(model);
		cricleRequest();
	}

	/**
	 * Returns 0 if the package lookup throws NameNotFoundException.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Bypasses the serial queue: the POST goes straight to Volley and may run alongside a queued
	 * device command; the callback gets the parsed object, or null on any error.
	 */
	public static void outNetword(Context context, String url,
			final JsonSuccess success) {

		activity = context;
		
		Log.i("NetworkGet", "cmd == newUrl = " + url);
		Map<String, String> params = new HashMap<String, String>();
		// The only form field is the app version as text, e.g. "12" for versionCode 12, or "0" if
		// the lookup failed.
		params.put("version", "" + getVersionCode(activity));
		JsonObjectPostRequest jsonRequest = new JsonObjectPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i("tag", "response===" + jsonObject.toString());
						success.run(jsonObject);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						success.run(null);
						Log.i("tag", "error===" + error.getMessage());
					}
				}, params);
		requestQueue.add(jsonRequest);
	}

	// 循环的进行请求
	private static void cricleRequest() {

		// 当前请求结束
		if (!CarDvApplication.instance.isRelease || list.size() <= 0) {
			// Nothing starts while a request is in flight or the list is empty; the completion
			// paths in networdDo call back here, so this is where the queue advances.
			return;
		}

		// 取出队列顶端
		RequestModel requestModel = list.get(0);
		// The head is not removed here; networdDo removes it when it finishes.
		networdDo(requestModel);

	}

	/**
	 * Does nothing for a null or empty reply; otherwise menu states go to RequestConfigManager and
	 * selected Cmd/Status pairs are copied into DeviceSingleton fields.
	 */
	private static void handleDeviceStatus(String responseString) {
		// 解析获取到的信息
		if (!TextUtils.isEmpty(responseString)) {
			InputStream tInputStringStream = new ByteArrayInputStream(
					responseString.getBytes());
			XmlPullParser parser = Xml.newPullParser();

			// 保存设备数据
			DeviceSingleton deviceSingleton = DeviceSingleton.getSingleton();
			// Reset before parsing, so a field whose command is missing from the reply ends as -1
			// or false instead of keeping its old value; capture_state is only reset here.
			deviceSingleton.capture_state = -1;
			deviceSingleton.park_detection = -1;
			deviceSingleton.isNewestDevice = false;

			// 保存菜单的状态值列表
			QueryCurrentStates qcs = QueryCurrentStates.newInstance();
			qcs.saveXMLString(responseString);
			RequestConfigManager.getSingleton().menueList = qcs
					.getMenuStatusList();

			HashMap<String, String> map = RequestConfigManager.getSingleton()
					.getStatusMap();
			Set<String> keys = RequestConfigManager.getSingleton().menueList
					.keySet();
			// Emptied and refilled from the new menu list, so keys absent from this reply
			// disappear.
			map.clear();
			for (String key : keys) {
				map.put(key,
						RequestConfigManager.getSingleton().menueList.get(key)
								.getStatus());
			}

			// A non-numeric Status makes parseInt throw; the catch then ends parsing, and later
			// pairs keep their reset or earlier values.
			try {
				String cmd = null;
				parser.setInput(tInputStringStream, "UTF-8");
				int type = parser.getEventType();
				// Each Status is read against the text of the last Cmd tag, and handled branches
				// reset cmd to "" so a stray Status is not applied twice; e.g.
				// <Cmd>2002</Cmd><Status>3</Status> sets movie_size to 3.
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						String startName = parser.getName();
						if ("Cmd".equals(startName)) {
							cmd = parser.nextText();
						} else if ("Status".equals(startName)) {
							if ("1002".equals(cmd)) {
								deviceSingleton.capture_size = Integer
										.parseInt(parser.nextText());
								LogUtils.i("1002Status"
										+ deviceSingleton.capture_size);
								cmd = "";
							} else if ("2016".equals(cmd)) {
								String nextString = parser.nextText();
								Log.i("nextText", nextString);
								// Only the text "1" counts as recording; any other value sets it
								// false.
								boolean recording = nextString.equals("1");
								DeviceSingleton.getSingleton().setRecording(
										recording);
								cmd = "";
							} else if ("2002"
									.equals(cmd)) {
								deviceSingleton.movie_size = Integer
										.parseInt(parser.nextText());
								cmd = "";
							} else if ("2003"
									.equals(cmd)) {
								deviceSingleton.cricle_time = Integer
										.parseInt(parser.nextText());
								cmd = "";
							} else if ("2006".equals(cmd)) {
								cmd = "";
							} else if ("8804"
									.equals(cmd)) {
								deviceSingleton.movie_audio = Integer
										.parseInt(parser.nextText());
								cmd = "";
							} else if ("2010"
									.equals(cmd)) {
								deviceSingleton.live_size = Integer
										.parseInt(parser.nextText());
								cmd = "";
							} else if ("2011"
									.equals(cmd)) {
								deviceSingleton.movie_gsensor = Integer
										.parseInt(parser.nextText());
								cmd = "";
							} else if ("3038".equals(cmd)) {
								// 3038 and 8115 both write park_detection, so whichever comes
								// later in the reply wins.
								deviceSingleton.park_detection = Integer
										.parseInt(parser.nextText());
								cmd = "";
							} else if (!"3028"
									.equals(cmd)) {
								if ("8117".equals(cmd)) {
									// Set by the presence of 8117 alone, without reading its
									// Status; this flag drives the command rewriting in
									// needReplaseCmd.
									deviceSingleton.isNewestDevice = true;
								} else if ("8115"
										.equals(cmd)) {
									deviceSingleton.park_detection = Integer
											.parseInt(parser.nextText());
								}
							}
						}
						;
						break;
					}
					type = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 过滤请求
	private boolean needFilterRequest(RequestModel request) {
		boolean result = false;
		String url = request.urlString;
		Uri uri = Uri.parse(url);
		String cmdString = uri.getQueryParameter("cmd");
		String parString = uri.getQueryParameter("par");

		return result;
	}

	// 停止录制
	public static void stopRecording(final Success success) {
		// Goes through the serial queue like any command; the wrapper passes on RESP_GOON, the
		// device reply, or "" on failure unchanged.
		netword(CarDvApplication.instance, Const.recorder_command + 0,
				new Success() {
					@Override
					public void run(String response) {
						success.run(response);
					}
				});
	}

	// 开始录制
	public static void begainRecording(final Success success) {
		// Same as stopRecording, but appends 1 instead of 0 to Const.recorder_command.
		netword(CarDvApplication.instance, Const.recorder_command + 1,
				new Success() {
					@Override
					public void run(String response) {
						success.run(response);
					}
				});
	}

	/**
	 * 对开启录制和停止录制的返回值进行过滤
	 * 
	 * @param cmdString
	 * @param param
	 * @param response
	 * @return
	 */
	public static boolean handleResponse(String cmdString, String param,
			String response) {

		// Any NullPointerException below, e.g. from a null cmdString or a reply with no status, is
		// swallowed; the result stays false unless it was already set.
		boolean result = false;
			try {
				if (cmdString.equals("2001")) {
					XmlParserModel xmlParserModel = new XmlParserModel(response);
					// 如果回调是-26 则不能开始录制
					if (xmlParserModel.getStatus().equals("-26")) {
						DeviceSingleton.getSingleton().canStartRecord = false;
					}else {
						DeviceSingleton.getSingleton().canStartRecord = true;
					}
					LogUtils.i("===当前2001的状态"+DeviceSingleton.getSingleton().canStartRecord);
					// On success the recording flag follows the requested par: "1" means
					// recording, anything else means stopped.
					if (xmlParserModel.isResult()) {
						result = true;
						if (param.equals("1")) {
							DeviceSingleton.getSingleton().setRecording(true);
						} else {
							DeviceSingleton.getSingleton().setRecording(false);
						}
					}
				}
			}catch (NullPointerException e) {
			}
			return result;
		}

	// 条件过滤请求
	private static boolean handleRequest(String cmdString, String par) {
		// Returns true to skip sending when a start is requested while canStartRecord is false, or
		// when isRecording already equals the requested state; e.g. par "0" while not recording
		// gives true. par must not be null.
		boolean parBoolean = false;

		boolean result = false;
		if (par.equals("1")) {
			parBoolean = true;
			if (!DeviceSingleton.getSingleton().canStartRecord) {
				result = true;
			}
		}

		if (DeviceSingleton.getSingleton().isRecording == parBoolean) {
			result = true;
		}

		// 对发送的停止录制的命令进行处理，并重置自动录制命令
		if (!parBoolean) {
			// Runs for every stop request, including one that is still sent to the device.
			CarDvApplication.instance.autoStartRecording.stopAutoRecord();
		}

		return result;
	}

	private static void handleDelRequest() {
		CarDvApplication.instance.showProgressDialog(R.string.photo_deleteing);
	}

	private static void handleDelResponse() {
		CarDvApplication.instance.hideProgressDialog();
	}

	// 字符替换，用于3036和3038的命令的替换
	private static String needReplaseCmd(String url) {
		// Only when isNewestDevice is set are 3036 and 3038 rewritten to 8113 and 8115;
		// String.replace swaps each occurrence of that text in the URL, and every other URL is
		// returned unchanged.
		String resultString = new String(url);

		String cmdString = Uri.parse(url).getQueryParameter("cmd");

		if (cmdString != null) {
			String newString = cmdString;
			// 新设备的情况下替换对应的命令
			if (DeviceSingleton.getSingleton().isNewestDevice) {
				if (cmdString.equals("3036")) {
					newString = "8113";
				} else if (cmdString.equals("3038")) {
					newString = "8115";
				}
				resultString = resultString.replace(cmdString, newString);
			}
		}

		return resultString;
	}

	class UploadFileThread extends Thread {

		@Override
		public void run() {
			super.run();

			// Posts one multipart/form-data part named fileupload1 to the device root URL, with
			// the file body between an opening and a closing boundary.
			String RequestURL = Const.hostString + "/";
			String end = "\r\n";
			String Hyphens = "--";
			String boundary = "******";

			try {
				URL url = new URL(RequestURL);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();

				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);

				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				DataOutputStream dos = new DataOutputStream(
						httpURLConnection.getOutputStream());
				dos.writeBytes(Hyphens + boundary + end);
				// The filename sent is the text after the last "/", e.g. FW96655A.bin.
				dos.writeBytes("Content-Disposition: form-data; name=\"fileupload1\"; filename=\""
						+ filePathString.substring(filePathString
								.lastIndexOf("/") + 1) + "\"" + end);
				dos.writeBytes(end);

				FileInputStream fis = new FileInputStream(filePathString);
				// The file is copied to the request body in reads of up to 8192 bytes, writing
				// only the count each read returned.
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				try {
					while ((count = fis.read(buffer)) != -1) {
						dos.write(buffer, 0, count);
					}
				} finally {
					fis.close();
				}
				System.out.println("file send to server............");
				dos.writeBytes(end);
				// The closing boundary ends with "--", which marks the end of the multipart body.
				dos.writeBytes(Hyphens + boundary + Hyphens + end);
				dos.flush();

				InputStream is = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				BufferedReader br = new BufferedReader(isr);

				int temp;
				char[] cs = new char[1024];

				// Each read of up to 1024 chars is parsed on its own and sends one message, whose
				// uploadFileResult is true only when the status equals Const.Success.
				while ((temp = br.read(cs)) != -1) {
					String tempString = new String(cs, 0, temp);
					if (uploadHandler != null) {
						XmlParserModel parserModel = new XmlParserModel(
								tempString);
						Message msgMessage = new Message();
						Bundle bundle = new Bundle();
						if (parserModel.getStatus().equals(Const.Success)) {
							bundle.putBoolean("uploadFileResult", true);
						} else {
							bundle.putBoolean("uploadFileResult", false);
						}

						msgMessage.setData(bundle);
						uploadHandler.sendMessage(msgMessage);
						
					}
				}
				dos.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
				// A failed upload reaches the handler as uploadFileResult = false.
				if (uploadHandler != null) {
					uploadHandler.sendEmptyMessage(0);
				}
			}

		}
	}
}
