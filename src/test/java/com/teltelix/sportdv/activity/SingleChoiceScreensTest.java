/*
 * Each test walks the SCREENS table, opening every screen from the hub's settings page and
 * comparing its checked row with what the camera holds. setUp seeds the camera with one value per
 * command, so each list has a known starting row. The second test stops the camera so that every
 * tap fails. Rows are read by rebuilding each adapter view and inspecting its CheckedTextView, so
 * the result reflects the adapter's state.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.fragment.SettingsFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

/**
 * The four single-choice screens (photo size, G-sensor or park detection, loop length, video
 * quality): one job, a list whose tap sets the camera and whose failed set puts the row back.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChoiceScreensTest {

	private CameraStandIn camera;
	/**
	 * The main activity already showing settings; every screen in the table is opened from it.
	 */
	private MainSlidingActivity hub;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		// Values are seeded before the hub opens, so each screen has a known value to show as
		// checked when it loads.
		camera.setSetting("2011", "1");
		camera.setSetting("3038", "1");
		camera.setSetting("1002", "2");
		camera.setSetting("2003", "2"); // loop length is 1-based: row 1
		camera.setSetting("2002", "1");
		hub = SettingsFragmentTest.openSettingsPage().get();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.idle();
		camera.stop();
	}

	/** Opens a screen from its settings row; loop length and video quality have hidden rows. */
	private Activity open(int row, Class<? extends Activity> cls) throws Exception {
		// A row the layout hides cannot be clicked, so that screen is started directly from the
		// hub instead of being followed from a click.
		if (hub.findViewById(row).isShown()) {
			hub.findViewById(row).performClick();
			Activity screen = AppTestSupport.follow(cls, 3000);
			assertNotNull(screen);
			return screen;
		}
		return AppTestSupport.open(new Intent(hub, cls));
	}

	private static int checkedRow(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// A result of -1 means no row is checked; if several rows were checked, the last one found
		// wins.
		int checked = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView is given a null convertView, so each row is inflated fresh from the
			// adapter's current state.
			if (((CheckedTextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.view_single_choice_text)).isChecked()) {
				checked = i;
			}
		}
		return checked;
	}

	/**
	 * Taps by position with a null view, so this only works with handlers that go by position or
	 * id.
	 */
	private static void tapRow(Activity screen, int row) {
		((ListView) screen.findViewById(R.id.listView)).performItemClick(null, row, row);
	}

	/** Row id, screen, camera command, row shown first, row tapped, value the camera gets. */
	private static final Object[][] SCREENS = {
			{ R.id.mv_gensor, GSensorActivity.class, "2011", 1, 0, "0" },
			{ R.id.park_detection, GSensorActivity.class, "3038", 1, 0, "0" },
			{ R.id.capture_pic_size, CapturePicSizeActivity.class, "1002", 2, 4, "4" },
			{ R.id.cyclic_time, CyclicTimeActivity.class, "2003", 1, 2, "3" },
			{ R.id.tv_shipinzl, VideoQualityActvity.class, "2002", 1, 0, "0" } };

	@SuppressWarnings("unchecked")
	@Test
	public void eachListShowsTheCameraValueAndATapSetsIt() throws Exception {
		// Worked row: cyclic_time shows camera value 2 at row 1, and tapping row 2 must send 3, so
		// that list is offset by one. Photo size maps rows directly: row 4 sends 4.
		for (Object[] s : SCREENS) {
			Activity screen = open((Integer) s[0], (Class<? extends Activity>) s[1]);
			assertEquals((String) s[2], s[3], checkedRow(screen));
			tapRow(screen, (Integer) s[4]);
			// Waits up to five seconds for the camera to hold the sent value, then lets 200 ms
			// more pass so the list can redraw before its checked row is read.
			assertTrue((String) s[2], AppTestSupport.runUntil(5000, () -> s[5].equals(camera.getSetting((String) s[2]))));
			AppTestSupport.run(200);
			assertEquals((String) s[2], s[4], checkedRow(screen));
			// Finishing the screen returns to the hub, so the next row click starts from the
			// settings page again.
			screen.finish();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aFailedSetPutsTheRowBack() throws Exception {
		// Stopped after setUp has seeded the values and opened the hub, so only the sets that
		// follow go unanswered.
		camera.stop(); // the camera answers no more
		for (Object[] s : SCREENS) {
			Activity screen = open((Integer) s[0], (Class<? extends Activity>) s[1]);
			tapRow(screen, (Integer) s[4]);
			assertTrue((String) s[2], AppTestSupport.runUntil(5000,
					() -> screen.getString(R.string.modify_failed).equals(ShadowToast.getTextOfLatestToast())));
			// After the failure toast, the check must be back on the row the seeded value gave,
			// not on the tapped row.
			assertEquals((String) s[2], s[3], checkedRow(screen));
			// Clears the toast so the next screen's wait cannot be satisfied by this screen's
			// message.
			ShadowToast.reset();
			screen.finish();
		}
	}
}
