package com.teltelix.sportdv.utils;

import android.os.Build;
import android.util.DisplayMetrics;

import com.teltelix.sportdv.application.CarDvApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Screen sizes read from the application's resources, the SDK level, and the signature of the
 * company server's requests.
 */
public class Tools {

	/**
	 * The display metrics of the application's resources.
	 */
	public static DisplayMetrics getOutMetrice() {
		return CarDvApplication.instance.getResources().getDisplayMetrics();
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth() {
		return getOutMetrice().widthPixels;
	}

	/**
	 * Height of a video grid cell on a machine build: a 16:9 picture in one of two columns.
	 */
	public static int getGirdItemHeigh() {
		return getScreenWidth() / 2 * 9 / 16;
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Signs a request: the parameters sorted by name and joined as k1=v1&k2=v2..., the key
	 * appended directly after the last value, and the whole text (bytes in charset) hashed with
	 * MD5, written as lower-case hex.
	 */
	public static String makeApiSign(String key, Map<String, String> params,
			String charset) {
		List<String> names = new ArrayList<String>(params.keySet());
		Collections.sort(names);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				text.append('&');
			}
			String name = names.get(i);
			text.append(name).append('=').append(params.get(name));
		}
		text.append(key);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(text.toString().getBytes(charset));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
