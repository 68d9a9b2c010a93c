/*
 * Broadcast receiver whose onReceive reads the intent's extras and discards them, so incoming
 * broadcasts have no effect here.
 */
package com.teltelix.sportdv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

 public class MyReceiver extends BroadcastReceiver {
	 private static final String TAG = "JPush";

	 @Override
	 public void onReceive(Context context, Intent intent) {
	     intent.getExtras();
	 }
	 
}
