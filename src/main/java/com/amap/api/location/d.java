/*
 * Starts and stops GPS tracking: a(long, float) registers the GpsStatus listener g and the two
 * LocationListener fields c and b on the main looper, and b() removes all three. Status events
 * reach a(int, GpsStatus) through g. That method stores a timestamp in e.i once enough satellites
 * are in the fix, and it calls e.b(false) when GPS stops. A SecurityException during registration
 * is reported to the handler d as a message instead of being thrown, and any other Throwable is
 * only printed.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d
{
	Context f;

	public LocationManager a = null;

	a e;

	LocationListener b = new e(this);
	LocationListener c = new f(this);

	a.a_2 d;

	private final GpsStatus.Listener g = new g(this);

	d(Context context, LocationManager locationManager, a.a_2 handler, a listener)
	{
		this.f = context;
		this.a = locationManager;
		this.e = listener;
		this.d = handler;
	}

	void a(long minTime, float minDistance)
	{
		try
		{
			// Updates are delivered on the main looper rather than the calling thread's, so the
			// listener callbacks run on the UI thread whichever thread calls this.
			Looper mainLooper = this.f.getMainLooper();
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			this.a.addGpsStatusListener(this.g);
			// c uses the caller's interval and distance, while b below always asks for a fix every
			// 5000 ms with no distance threshold.
			this.a.requestLocationUpdates("gps", minTime, minDistance, this.c, mainLooper);

			this.a.requestLocationUpdates("gps", 5000L, 0.0F, this.b, mainLooper);
		}
		catch (SecurityException securityException)
		{
			// A permission failure becomes an AMapLocation with provider gps that carries an
			// AMapLocException, sent as what 100; nothing is sent if no handler was supplied.
			Message message = Message.obtain();
			AMapLocation location = new AMapLocation("");
			AMapLocException exception = new AMapLocException("\u83b7\u53d6\u57fa\u7ad9/WiFi\u4fe1\u606f\u4e3a\u7a7a\u6216\u5931\u8d25");
			location.setAMapException(exception);
			location.setProvider("gps");
			message.obj = location;
			message.what = 100;
			if (this.d != null) {
				this.d.sendMessage(message);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	void a() {}

	void b()
	{
		if (this.c != null) {
			this.a.removeUpdates(this.c);
		}
		if (this.g != null) {
			this.a.removeGpsStatusListener(this.g);
		}
		if (this.b != null) {
			this.a.removeUpdates(this.b);
		}
	}

	// A satellite status update: remember the time once at least three satellites are used in the fix.
	void a(int event, GpsStatus status)
	{
		switch (event)
		{
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
		{
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
			int usedInFix = 0;
			// Example: 7 satellites reported with 4 used in the fix gives usedInFix 4, which
			// passes the check below and updates the timestamp.
			while ((iterator.hasNext()) && (usedInFix <= maxSatellites)) {
				if (iterator.next().usedInFix()) {
					usedInFix++;
				}
			}
			if (usedInFix >= 3) {
				this.e.i = SystemClock.elapsedRealtime();
			}
			break;
		}
		case GpsStatus.GPS_EVENT_STOPPED:
			this.e.b(false);
			break;
		default:
			break;
		}
	}
}
