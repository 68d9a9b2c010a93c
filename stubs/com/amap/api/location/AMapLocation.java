/* Stand-in for the location SDK's AMapLocation (not served by any registry); written from the app's calls. */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * Stand-in for the location SDK's AMapLocation: an android.location.Location that also carries
 * the street address and city found for it (null when no geocoder answered) and, for a failed
 * request, the error. Latitude, longitude and provider are Location's own.
 */
public class AMapLocation extends Location {

	String address;
	String city;
	private AMapLocException exception;

	public AMapLocation(String provider) {
		super(provider);
	}

	/** Copies a fix from Android's LocationManager. */
	AMapLocation(Location location) {
		super(location);
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}
}
