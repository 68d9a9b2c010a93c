/* Stand-in for the location SDK's AMapLocException (not served by any registry); written from the app's calls. */
package com.amap.api.location.core;

/**
 * Stand-in for the location SDK's AMapLocException: the error attached to an AMapLocation when
 * no position could be obtained. Only the message constructor is used.
 */
public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMapLocException(String message) {
		super(message);
	}
}
