/* Stand-in for the location SDK's internal class f (not served by any registry); written from the app's calls. */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Stand-in for the location SDK's internal class {@code f}: the listener of the caller's own
 * request (d's GPS request at the caller's interval, and LocationManagerProxy's network request
 * for "lbs"). Each fix goes to the caller as an AMapLocation, except network fixes while GPS
 * has a fresh three-satellite fix.
 */
class f implements LocationListener {

	final d a;

	f(d provider) {
		this.a = provider;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!LocationManager.GPS_PROVIDER.equals(location.getProvider()) && this.a.e.gpsFixFresh()) {
			return;
		}
		this.a.e.deliver(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
