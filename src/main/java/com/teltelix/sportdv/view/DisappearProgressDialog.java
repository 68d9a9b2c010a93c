package com.teltelix.sportdv.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * A ProgressDialog that closes itself after a timeout: if it is still showing then, the
 * OnTimeOutListener is told and the dialog is dismissed.
 */
public class DisappearProgressDialog extends ProgressDialog {

	public interface OnTimeOutListener {
		public void onTimeOut(ProgressDialog dialog);
	}

	private final Handler mHandler = new Handler();
	private OnTimeOutListener mTimeOutListener;
	private final Runnable mTimeOut = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				if (mTimeOutListener != null) {
					mTimeOutListener.onTimeOut(DisappearProgressDialog.this);
				}
				dismiss();
			}
		}
	};

	public DisappearProgressDialog(Context context) {
		super(context);
	}

	/** Creates and shows the dialog; the timeout counts from now. */
	public static DisappearProgressDialog show(Context context, long timeOut, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable, OnTimeOutListener listener) {
		DisappearProgressDialog dialog = new DisappearProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.mTimeOutListener = listener;
		dialog.show();
		dialog.mHandler.postDelayed(dialog.mTimeOut, timeOut);
		return dialog;
	}

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(mTimeOut);
		super.dismiss();
	}
}
