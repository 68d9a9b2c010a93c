/*
 * Walks from the welcome screen to the player, then opens the hub through the player's setting
 * button, with a CameraStandIn on a temp folder for the camera-side calls. The hub opens on its
 * settings fragment; its left menu hides the mall entry, switches to the resource fragment and
 * closes itself. The head image leaves for the feature chooser and finishes the hub. The camera is
 * stopped in finally, so a failed assertion still frees it.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.dv.WelcomeActivity;
import com.teltelix.sportdv.fragment.ResGroupFragment;
import com.teltelix.sportdv.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CameraStandIn;

/** The hub as the player page's setting button opens it, and its left menu. */
@RunWith(RobolectricTestRunner.class)
public class MainSlidingActivityTest {

	@Test
	public void thePlayersSettingButtonOpensTheHubOnSettingsAndItsMenuSwitchesPages() throws Exception {
		AppTestSupport.grantPermissions();
		CameraStandIn camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		try {
			AppTestSupport.open(new Intent(AppTestSupport.app(), WelcomeActivity.class));
			DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000);
			player.findViewById(R.id.setting_btn).performClick();
			MainSlidingActivity hub = AppTestSupport.follow(MainSlidingActivity.class, 2000);
			AppTestSupport.run(200);
			// The setting button lands on the settings page, not the hub's default.
			assertTrue(hub.getCurrentFragment() instanceof SettingsFragment);

			hub.showLeftRightSlidingMenu();
			assertTrue(hub.getLeftRightSlidingMenu().isMenuShowing());
			// The mall entry is hidden in this menu.
			assertTrue(hub.findViewById(R.id.mallBtnLayout).getVisibility() == View.GONE);
			hub.findViewById(R.id.resBtnLayout).performClick();
			AppTestSupport.run(200);
			assertTrue(hub.getCurrentFragment() instanceof ResGroupFragment);
			// Choosing a page also closes the menu.
			assertFalse(hub.getLeftRightSlidingMenu().isMenuShowing());

			hub.findViewById(R.id.headImageView).performClick();
			assertNotNull(AppTestSupport.follow(FeatureSelectActivity.class, 2000));
			// Leaving for the feature chooser finishes the hub rather than leaving it in the back
			// stack.
			assertTrue(hub.isFinishing());
		} finally {
			camera.stop();
		}
	}
}
