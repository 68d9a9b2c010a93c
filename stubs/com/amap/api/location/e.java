/* Stand-in for the location SDK's internal class e (not served by any registry); written from the app's calls. */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Stand-in for the location SDK's internal class {@code e}: the listener of d's fixed 5000 ms GPS
 * request. It passes no fixes on; it only tells the request state whether GPS is giving fixes.
 */
class e implements LocationListener {

	final d a;

	e(d provider) {
		this.a = provider;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.a.e.b(true);
	}

	@Override
	public void onProviderDisabled(String provider) {
		this.a.e.b(false);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
