/*
 * Checks that opening the main screen registers a network location listener. It also checks that
 * the first simulated fix is written as strings under "jd" and "wd" in the "map" preferences.
 * Finally it checks that the listener is then removed, so a later fix leaves the stored values
 * alone.
 */
package com.teltelix.sportdv.AMapLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import standin.CompanyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AMapLocationaTest {

	private CompanyServerStandIn server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		// Each test gets a new server at Const.SERVER over two new temporary folders, and tearDown
		// stops it.
		server = AppTestSupport.startServer(AppTestSupport.tempDir(), AppTestSupport.tempDir());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A network-provider fix with 30 m accuracy, stamped with the current wall-clock and
	 * elapsed-realtime times.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return location;
	}

	@Test
	public void theStartPageAsksForTheLocationAndTheFirstFixIsStored() throws Exception {
		Activity main = AppTestSupport.open(new Intent(AppTestSupport.app(), MainActivity.class));
		LocationManager manager = (LocationManager) AppTestSupport.app().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager location = shadowOf(manager);
		assertTrue("a network location request is made",
				!location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

		// Both coordinates are exact binary fractions, so their string forms are exactly "22.5"
		// and "114.0625".
		location.simulateLocation(fix(22.5, 114.0625));
		final SharedPreferences map = main.getSharedPreferences("map", Context.MODE_PRIVATE);
		// Runs the main looper for up to 5 seconds, until the "jd" key appears.
		assertTrue(AppTestSupport.runUntil(5000, () -> map.contains("jd")));
		assertEquals("22.5", map.getString("jd", ""));
		assertEquals("114.0625", map.getString("wd", ""));

		// The request ends with its first fix.
		assertTrue(location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		// A different second fix, given half a second of looper time, must leave the first fix
		// stored.
		location.simulateLocation(fix(30.25, 120.125));
		AppTestSupport.run(500);
		assertEquals("22.5", map.getString("jd", ""));
	}
}
