/*
 * Checks the splash page's countdown, both its text and its timing, and the two ways it ends.
 * Running out opens the feature screen, while the interest button opens the mall and stops the
 * count. created() builds the activity only as far as onCreate, so a test can attach a watcher
 * before start, resume and visible set the countdown going.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
	}

	/** The splash page created but its looper not yet run, so the countdown has not begun. */
	private ActivityController<SplashActivity> created() {
		return Robolectric.buildActivity(SplashActivity.class,
				new Intent(AppTestSupport.app(), SplashActivity.class)).create();
	}

	@Test
	public void countsDownThreeTwoOneThenOpensTheFeatureScreen() throws Exception {
		ActivityController<SplashActivity> controller = created();
		SplashActivity splash = controller.get();
		TextView time = (TextView) splash.findViewById(R.id.time_splash);
		// The record starts with the text shown before any change, followed by a bar; each later
		// change is appended with its own bar.
		final StringBuilder seen = new StringBuilder(time.getText()).append('|');
		time.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				seen.append(s).append('|');
			}
		});
		// The countdown starts only now, after the watcher is attached, so no tick is missed.
		controller.start().resume().visible();

		// Waits up to eight seconds of run time for the feature screen, well beyond the
		// three-second count.
		assertNotNull(AppTestSupport.follow(FeatureSelectActivity.class, 8000));
		String jump = splash.getString(R.string.splash_jump);
		// The label starts at 3s and is set exactly three more times, down to 0s. Because setText
		// fires afterTextChanged even for an unchanged value, a repeated or skipped tick would
		// change this string.
		assertEquals("3s" + jump + "|2s" + jump + "|1s" + jump + "|0s" + jump + "|", seen.toString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theButtonOpensTheMallOnTheHomePageLinkAndStopsTheCountdown() throws Exception {
		SplashActivity splash = created().start().resume().get();
		splash.findViewById(R.id.bt_interest).performClick();

		Intent mall = AppTestSupport.nextStarted();
		assertEquals(CarDvMallActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals(Const.defaultLink(), mall.getStringExtra("adWebUrl"));
		assertTrue(mall.getBooleanExtra("jump_feature", false));
		assertTrue(splash.isFinishing());
		// Four seconds outlasts the whole count, so a feature screen would have started by now if
		// the countdown had kept running.
		AppTestSupport.run(4000);
		assertNull("no feature screen after the mall", AppTestSupport.nextStarted());
	}

	@Test
	public void eachSecondOfTheCountdownWaitsOnTheClockNotOnTheMainThread() throws Exception {
		SplashActivity splash = created().start().resume().visible().get();
		TextView time = (TextView) splash.findViewById(R.id.time_splash);
		String jump = splash.getString(R.string.splash_jump);
		// Only the main looper's clock is advanced. At 900 ms the first second has not passed; by
		// 1100 ms it has, so each tick is a delayed post on the looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals("3s" + jump, time.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("2s" + jump, time.getText().toString());
		// After a single tick, no screen has been started yet.
		assertNull(AppTestSupport.nextStarted());
	}
}
