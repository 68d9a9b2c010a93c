/*
 * Checks the setting-item screen that each row of the camera settings page opens. The screen lists
 * the row's choices, checks the one cached from the camera's report, and sends a choice to the
 * camera, updating the cache only on success. The camera holds each setting by command number.
 * Tests seed values before opening the settings page, so that its report fills
 * RequestConfigManager's menueList, then follow each row click to the screen it starts. Success or
 * failure is read from the latest toast, which is reset between rows. The language row also
 * switches the app's locale and restarts the settings page.
 */
package com.teltelix.sportdv.dv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.RequestConfigManager;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.fragment.SettingsFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingitemInfoActivityTest {

	/** Each row of the settings page that opens this screen: its view, camera command, list. */
	private static final int[][] ROWS = { { R.id.tv_Auto_power_off, 3007, R.array.language_auto_power_item },
			{ R.id.tv_Artificial_l_f, 8114, R.array.Artificial_Light_Frequency_item },
			{ R.id.date_format, 8806, R.array.date_Format }, { R.id.Video_output, 3009, R.array.video_out },
			{ R.id.Video_fov, 8827, R.array.Fov_item }, { R.id.Sharpness, 8813, R.array.Sharpness_item },
			{ R.id.Exposure, 2005, R.array.Exposure_item }, { R.id.Contrast, 8825, R.array.Sharpness_item },
			{ R.id.Saturation, 8814, R.array.Sharpness_item },
			{ R.id.Color_Options, 8815, R.array.Color_Options_item },
			{ R.id.White_Balance, 8816, R.array.White_Balance_item } };

	/**
	 * The camera each test starts over a new folder; tearDown idles the looper before stopping it,
	 * so queued work still finds it running.
	 */
	private CameraStandIn camera;
	private MainSlidingActivity hub;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.idle();
		camera.stop();
	}

	/**
	 * Needs hub to be set; fails the test if no screen opens within three seconds of the click.
	 */
	private SettingitemInfoActivity openRow(int id) throws Exception {
		hub.findViewById(id).performClick();
		SettingitemInfoActivity screen = AppTestSupport.follow(SettingitemInfoActivity.class, 3000);
		assertNotNull(screen);
		return screen;
	}

	private static ListView list(SettingitemInfoActivity screen) {
		return (ListView) screen.findViewById(R.id.dv_list);
	}

	/** The rows as the list shows them, and the one shown checked. */
	private static int checkedRow(ListView list, String[] texts) {
		// Builds each row through the adapter instead of reading the list's children, so rows not
		// yet laid out still count. texts needs one slot per row; -1 means nothing is checked, and
		// if two rows were checked the later one would win.
		ListAdapter adapter = list.getAdapter();
		int checked = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			CheckedTextView row = (CheckedTextView) adapter.getView(i, null, list)
					.findViewById(R.id.view_single_choice_text);
			texts[i] = row.getText().toString();
			if (row.isChecked()) {
				checked = i;
			}
		}
		return checked;
	}

	/**
	 * Polls up to five seconds; before the set arrives, getSetting may not yet equal value, and
	 * the poll then simply keeps waiting.
	 */
	private boolean cameraHas(String cmd, String value) throws Exception {
		return AppTestSupport.runUntil(5000, () -> value.equals(camera.getSetting(cmd)));
	}

	@Test
	public void eachSettingListsItsChoicesChecksTheCachedRowAndSetsTheCamera() throws Exception {
		for (int[] row : ROWS) {
			// Every command starts at 1 before the settings page reads the report, so each screen
			// must open with row 1 checked.
			camera.setSetting(String.valueOf(row[1]), "1");
		}
		hub = SettingsFragmentTest.openSettingsPage().get();

		for (int[] row : ROWS) {
			String cmd = String.valueOf(row[1]);
			SettingitemInfoActivity screen = openRow(row[0]);
			// The expected texts come from each row's array resource; one array can serve several
			// rows under different commands.
			String[] choices = hub.getResources().getStringArray(row[2]);
			String[] shown = new String[choices.length];
			assertEquals(cmd, 1, checkedRow(list(screen), shown));
			assertEquals(cmd, Arrays.asList(choices), Arrays.asList(shown));

			// Picks row 0; the camera, the toast, menueList and the checked row must then all read
			// 0.
			list(screen).performItemClick(null, 0, 0);
			assertTrue(cmd, cameraHas(cmd, "0"));
			assertTrue(cmd, AppTestSupport.runUntil(3000, () -> "Set success".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(cmd, "0", RequestConfigManager.getSingleton().menueList.get(cmd).getStatus());
			assertEquals(cmd, 0, checkedRow(list(screen), shown));
			// Finishing the screen and resetting the toast keeps one row's success from passing
			// the next row's check.
			screen.finish();
			ShadowToast.reset();
		}
	}

	@Test
	public void aFailedSetPutsTheCheckBackAndKeepsTheCache() throws Exception {
		camera.setSetting("3007", "1");
		camera.setSetting("8816", "1");
		hub = SettingsFragmentTest.openSettingsPage().get();
		// Stopped after the settings page has loaded the report, so every set fails while the
		// cache still holds 1.
		camera.stop(); // the camera answers no more

		for (int id : new int[] { R.id.tv_Auto_power_off, R.id.White_Balance }) {
			SettingitemInfoActivity screen = openRow(id);
			// Row 2 is chosen; after the failure the check must go back to row 1.
			list(screen).performItemClick(null, 2, 2);
			assertTrue(AppTestSupport.runUntil(5000, () -> "Setting failed".equals(ShadowToast.getTextOfLatestToast())));
			// Five slots are enough for both lists, since checkedRow writes one slot per row.
			assertEquals(1, checkedRow(list(screen), new String[5]));
			ShadowToast.reset();
			screen.finish();
		}
		// The failed sets must leave the cached values at 1.
		assertEquals("1", RequestConfigManager.getSingleton().menueList.get("3007").getStatus());
		assertEquals("1", RequestConfigManager.getSingleton().menueList.get("8816").getStatus());
	}

	@Test
	public void aFieldOfViewTheCameraDoesNotReportIsSet() throws Exception {
		// The camera leaves 8827 out of its report, so nothing is cached for it; the screen is
		// expected to check row 0 and still send a choice.
		camera.leaveOutOfReport("8827");
		hub = SettingsFragmentTest.openSettingsPage().get();

		SettingitemInfoActivity screen = openRow(R.id.Video_fov);
		assertEquals(0, checkedRow(list(screen), new String[3]));
		list(screen).performItemClick(null, 2, 2);
		assertTrue(cameraHas("8827", "2"));
		assertTrue(AppTestSupport.runUntil(3000, () -> "Set success".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, checkedRow(list(screen), new String[3]));
	}

	@Test
	public void choosingChineseSwitchesTheAppsLanguageAndRestartsTheSettingsPage() throws Exception {
		ActivityController<MainSlidingActivity> controller = SettingsFragmentTest.openSettingsPage();
		hub = controller.get();
		// The settings page is paused, as it would be behind the screen it opens.
		controller.pause();
		SettingitemInfoActivity screen = openRow(R.id.tv_language);
		String[] shown = new String[2];
		assertEquals(0, checkedRow(list(screen), shown));
		assertEquals(Arrays.asList("English", "简体中文"), Arrays.asList(shown));

		// Row 1 must send 1 for command 3008, finish the screen, store language 1 and switch the
		// app's strings to Chinese.
		list(screen).performItemClick(null, 1, 1);
		assertTrue(cameraHas("3008", "1"));
		assertTrue(AppTestSupport.runUntil(3000, () -> screen.isFinishing()));
		assertEquals(1, SPUtil.get(screen, SettingKey.device_luaguage, 0));
		assertEquals("语言", screen.getString(R.string.language));

		controller.resume(); // back on the settings page: it restarts in the new language
		assertTrue(hub.isFinishing());
		assertEquals("语言", hub.getString(R.string.language));

		// Opened again from the player's setting button, the settings page stays.
		SettingsFragmentTest.player.findViewById(R.id.setting_btn).performClick();
		// Building the hub from the intent that button started checks that a hub opened after the
		// switch does not restart itself.
		Intent again = SettingsFragmentTest.started(MainSlidingActivity.class, 5000);
		assertFalse(Robolectric.buildActivity(MainSlidingActivity.class, again).setup().get().isFinishing());

		// After a new start from the sport-DV start page, the settings page opens and stays.
		assertFalse(SettingsFragmentTest.openSettingsPage().get().isFinishing());
	}
}
