/* Stand-in for the location SDK's LocationManagerProxy (not served by any registry); written from the app's calls. */
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the location SDK's LocationManagerProxy, over Android's LocationManager. GPS is
 * requested through class d (with g for the satellite status); any provider
 * other than "gps" (the callers ask for "lbs") adds Android's network provider. Fixes reach the
 * AMapLocationListener on the main thread as AMapLocation, with address and city from Android's
 * Geocoder when it answers. One proxy exists until destroy().
 */
public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final LocationManager manager;
	private final a request;
	private final d gps;
	private f network;

	private LocationManagerProxy(Context context) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.request = new a(context);
		this.gps = new d(context, manager, request.handler, request);
	}

	public static synchronized LocationManagerProxy getInstance(Activity activity) {
		if (instance == null) {
			instance = new LocationManagerProxy(activity.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Starts updates for the listener: GPS always, plus the network provider unless provider is
	 * "gps". minTime (ms) and minDistance (m) are passed to LocationManager.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request.listener = listener;
		gps.a(minTime, minDistance);
		if (!LocationManager.GPS_PROVIDER.equals(provider) && network == null) {
			network = new f(gps);
			try {
				manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
						network, Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w("LocationManagerProxy", "network location: " + e.getMessage());
			} catch (IllegalArgumentException e) {
				// No network provider on this device.
				Log.w("LocationManagerProxy", "network location: " + e.getMessage());
			}
		}
	}

	/** Stops all updates, drops undelivered fixes and ends this proxy. */
	public void destroy() {
		try {
			gps.b();
		} catch (UnsupportedOperationException e) {
			// GpsStatus listeners are refused (newer Android for newer targets, and Robolectric
			// above API 30). d.a() then failed at its first step, so no GPS request is left.
			Log.w("LocationManagerProxy", "gps status: " + e.getMessage());
		}
		if (network != null) {
			manager.removeUpdates(network);
			network = null;
		}
		request.listener = null;
		request.handler.removeCallbacksAndMessages(null);
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
