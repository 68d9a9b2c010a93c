/* Stand-in for the location SDK's AMapLocationListener (not served by any registry); written from the app's calls. */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the location SDK's AMapLocationListener: an Android LocationListener that also
 * receives the SDK's own AMapLocation fixes (delivered on the main thread).
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
