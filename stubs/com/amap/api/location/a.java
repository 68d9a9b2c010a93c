/* Stand-in for the location SDK's internal class a (not served by any registry); written from the app's calls. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the location SDK's internal class {@code a}: the state of one location request,
 * shared with classes d and g. It holds the caller's AMapLocationListener, the
 * GPS state d reports ({@link #i}: when the last fix using at least three satellites came;
 * {@link #b(boolean)}: whether the GPS engine is giving fixes), and the handler {@link a_2} that
 * hands fixes and errors to the listener on the main thread as message 100.
 */
class a {

	static final int MSG_LOCATION = 100;

	/** While GPS gave a three-satellite fix within this many ms, network fixes are not passed on. */
	private static final long GPS_FRESH_MS = 10000L;

	/** SystemClock.elapsedRealtime() of the last status with at least three satellites in the fix; 0 before. */
	long i;

	private boolean gpsRunning;

	private final Context context;

	AMapLocationListener listener;

	final a_2 handler = new a_2(this);

	a(Context context) {
		this.context = context;
	}

	/** Records whether the GPS engine is running and giving fixes. */
	void b(boolean running) {
		this.gpsRunning = running;
	}

	/** True while GPS runs and had a fix with at least three satellites in the last 10 s. */
	boolean gpsFixFresh() {
		return gpsRunning && i != 0 && SystemClock.elapsedRealtime() - i < GPS_FRESH_MS;
	}

	/**
	 * Copies the fix into an AMapLocation, looks up its address and city with Android's Geocoder
	 * on a worker thread (a lookup may block on the network), then posts it as message 100.
	 */
	void deliver(Location fix) {
		final AMapLocation location = new AMapLocation(fix);
		new Thread("AMapLocation-geocode") {
			@Override
			public void run() {
				if (Geocoder.isPresent()) {
					try {
						List<Address> found = new Geocoder(context).getFromLocation(
								location.getLatitude(), location.getLongitude(), 1);
						if (found != null && !found.isEmpty()) {
							Address address = found.get(0);
							location.address = address.getAddressLine(0);
							location.city = address.getLocality();
						}
					} catch (IOException e) {
						Log.w("AMapLocation", "geocoder: " + e.getMessage());
					}
				}
				handler.sendMessage(handler.obtainMessage(MSG_LOCATION, location));
			}
		}.start();
	}

	/**
	 * Main-thread handler: message 100 carries an AMapLocation (a fix, or an error location from
	 * d) for the listener; nothing is delivered once the listener is cleared.
	 */
	static class a_2 extends Handler {

		private final a owner;

		a_2(a owner) {
			super(Looper.getMainLooper());
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			AMapLocationListener target = owner.listener;
			if (msg.what == MSG_LOCATION && target != null) {
				target.onLocationChanged((AMapLocation) msg.obj);
			}
		}
	}
}
