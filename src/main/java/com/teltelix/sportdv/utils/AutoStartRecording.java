/*
 * Schedules a delayed start-recording request to the camera. startAutoRecord queues a runnable for
 * five seconds unless the shared DeviceSingleton already reports recording. The runnable hands off
 * to the handler, which sends the record command over the network and shows a toast only when the
 * parsed reply reports success. stopAutoRecord cancels the runnable while it is still pending.
 */
package com.teltelix.sportdv.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;

public class AutoStartRecording {
	
	// 自动录像
	@SuppressWarnings("unused")
	private static final String key = "canBegainRecord";
	// 自动录像handler
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			NetworkGet.netword(CarDvApplication.instance, Const.recorder_command + "1", new Success() {
				@Override
				public void run(String response) {
					XmlParserModel resultModel = new XmlParserModel(response);
					if (resultModel.isResult()) {
						Toast.makeText(CarDvApplication.instance, R.string.start_record, Toast.LENGTH_SHORT).show();
					}}});
		};
	};
	
	Runnable runnable = new Runnable() {
		public void run()
		{
			mHandler.sendEmptyMessage(0);
		}
	};
	
	/*
	 * 开启自动录像
	 */
	public void startAutoRecord() {
		if (!DeviceSingleton.getSingleton().isRecording) {
			// Each call posts another copy of the same runnable, so two calls within five seconds
			// send the command twice; removeCallbacks clears every pending copy.
			mHandler.postDelayed(runnable, 5000);
		}
	}
	
	/*
	 * 关闭自动录像
	 */
	public void stopAutoRecord() {
		// This removes only runnables that have not run yet; once the runnable has queued its
		// message, the network request still goes out.
		mHandler.removeCallbacks(runnable);
	}
}
