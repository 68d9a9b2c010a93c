/*
 * Thin wrappers around Android Log and Toast that turn any object into a string, so null prints as
 * "null", and that decorate the tag and message with dashes and a trailing marker.
 */
package com.teltelix.sportdv.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {

	public static void i(Object tag,Object content){
		Log.i("--"+tag+"--", content+"" + "  >>>");
	}
	
	public static void showInfo(Context context,Object content){
		Toast.makeText(context, content+"", Toast.LENGTH_LONG).show();
	}
	
	public static void e(Object content){
		Log.e("--error--", content+"" + "  >>>");
	}
	
}
