package com.teltelix.sportdv.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app.
 */
public class AutoUpdateManager {

	/**
	 * Downloads url into update.apk at the top of external storage, showing the bytes read on
	 * pd (its maximum is the reply's length). Runs on the caller's thread, so call it off the
	 * main thread.
	 */
	public static File getFileFromServer(String url, ProgressDialog pd)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setConnectTimeout(5000);
		try {
			pd.setMax(connection.getContentLength());
			InputStream is = new BufferedInputStream(connection.getInputStream());
			File file = new File(Environment.getExternalStorageDirectory(),
					"update.apk");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			connection.disconnect();
		}
	}
}
