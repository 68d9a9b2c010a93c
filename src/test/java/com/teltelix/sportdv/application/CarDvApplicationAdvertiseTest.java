/*
 * Checks how the application fetches advert images and their links from the company server, caches
 * them on disk and hands them to the splash, feature-select and mall screens. Each test publishes
 * one home-page image and one advert image, each beside a text file holding its link, and wipes
 * the app's store folder so nothing cached carries over. A fetch is only expected once the
 * registration preferences hold a device id and the OK status. Since fetching runs in the
 * background, the tests poll for cached files or callbacks with a time limit instead of waiting
 * once.
 */
package com.teltelix.sportdv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.CarDvMallActivity;
import com.teltelix.sportdv.activity.FeatureSelectActivity;
import com.teltelix.sportdv.activity.RegisterCarDvActivity;
import com.teltelix.sportdv.activity.SplashActivity;
import com.teltelix.sportdv.cont.Connect;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.view.ViewFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CompanyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class CarDvApplicationAdvertiseTest {

	private CompanyServerStandIn server;
	/**
	 * Folder the server publishes adverts from; image() writes into it, and tests delete from it
	 * to change what the server offers.
	 */
	private File adv;
	/**
	 * Both links point at the server's mall path, so a click on either advert can be traced to the
	 * mall screen.
	 */
	private String homeLink;
	private String advLink;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		adv = AppTestSupport.tempDir();
		// The second folder stays empty, so the server publishes no build and only adverts matter
		// here.
		server = AppTestSupport.startServer(adv, AppTestSupport.tempDir());
		homeLink = server.baseUrl() + "/mall?from=home";
		advLink = server.baseUrl() + "/mall?from=adv1";
		image("homepage", Color.RED, homeLink);
		image("adv1", Color.BLUE, advLink);
		// Clears the whole store folder, caches included, so HOME_CACHE and ADV_CACHE exist only
		// if this test's run fetched them.
		deleteAll(new File(Const.STORE_DIRECTORY));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Publishes one advert as name.png, an 8x8 PNG of a single colour, and name.url, its link in
	 * UTF-8; an empty link is allowed, as the last test shows.
	 */
	private void image(String name, int color, String link) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(adv, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Files.write(new File(adv, name + ".url").toPath(), link.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Depth-first, because File.delete does not remove a folder that still has content; a plain
	 * file or a missing path has null children and is just deleted, with any failure ignored.
	 */
	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** Begins behind the activation check: the prefs RegisterCarDvActivity writes on success. */
	private static void registered() {
		// commit() writes at once rather than in the background, so the next splash already sees
		// the device id and the OK status.
		PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit()
				.putString(RegisterCarDvActivity.CARDV_HDID, "hdid-behind-the-check")
				.putString(RegisterCarDvActivity.CARDV_REGISTER, Connect.CARDV_REGISTER_OK).commit();
	}

	/**
	 * Runs create, start and resume, so the splash's start-up work has begun before the activity
	 * is returned.
	 */
	private static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class,
				new Intent(AppTestSupport.app(), SplashActivity.class)).create().start().resume().get();
	}

	/**
	 * The cache paths where the served images are expected, under the same names the server folder
	 * uses.
	 */
	private static final File HOME_CACHE = new File(Const.CACHE_MAINPAGE_PATH, "homepage.png");
	private static final File ADV_CACHE = new File(Const.CACHE_ADV_PATH, "adv1.png");

	@Test
	public void theSplashFetchesAndCachesTheAdvertsThatTheHomeAndFeatureScreensShow() throws Exception {
		CarDvApplication app = CarDvApplication.getInstance();
		splash();
		// A fixed wait, since a fetch that never happens gives nothing to poll for.
		AppTestSupport.run(1500);
		assertFalse("without an hdid nothing is fetched", HOME_CACHE.exists() || ADV_CACHE.exists());

		registered();
		splash();
		// Polls for up to ten seconds until both images are cached and the application reports the
		// home link.
		assertTrue(AppTestSupport.runUntil(10000, () -> HOME_CACHE.exists() && ADV_CACHE.exists()
				&& homeLink.equals(app.getHomePageUrl())));
		assertNotNull(app.getHomePageBitmap());

		// A third splash finds the cache and shows the home image; its interest button must start
		// a page whose adWebUrl extra is the home link.
		SplashActivity again = splash();
		assertNotNull(((ImageView) again.findViewById(R.id.fullscreen_content)).getDrawable());
		again.findViewById(R.id.bt_interest).performClick();
		assertEquals(homeLink, AppTestSupport.nextStarted().getStringExtra("adWebUrl"));

		FeatureSelectActivity feature = (FeatureSelectActivity) AppTestSupport.open(
				new Intent(AppTestSupport.app(), FeatureSelectActivity.class));
		// The banner is the ViewFlow's selected view; its image arrives asynchronously, so the
		// test waits for a drawable before clicking.
		final ImageView banner = (ImageView) ((ViewFlow) feature.findViewById(R.id.viewflow)).getSelectedView();
		assertTrue(AppTestSupport.runUntil(10000, () -> banner.getDrawable() != null));
		banner.performClick();
		CarDvMallActivity mall = AppTestSupport.follow(CarDvMallActivity.class, 5000);
		assertNotNull(mall);
	}

	@Test
	public void advertsPublishedAfterACachedAnswerWithoutAnyAreFetched() throws Exception {
		// Without adv1, the first fetch gets a home page but no advert; the second fetch must
		// still pick up adv1 once it is published again.
		new File(adv, "adv1.png").delete();
		new File(adv, "adv1.url").delete();
		registered();
		splash();
		assertTrue(AppTestSupport.runUntil(10000, () -> HOME_CACHE.exists()));
		// One more second lets the first fetch finish before adv1 is republished.
		AppTestSupport.run(1000);

		image("adv1", Color.BLUE, advLink);
		splash();
		assertTrue(AppTestSupport.runUntil(10000, () -> ADV_CACHE.exists()));
	}

	@Test
	public void obtainAdvertiseCallsBackOnceEveryAdvertImageIsCached() throws Exception {
		// A second advert with an empty link, so the callback has two images to wait for.
		image("adv2", Color.GREEN, "");
		registered();
		final File second = new File(Const.CACHE_ADV_PATH, "adv2.png");
		final AtomicInteger calls = new AtomicInteger();
		// One-slot array, so the anonymous callback can record whether both images were already
		// cached at the moment it fired.
		final boolean[] bothCached = new boolean[1];
		CarDvApplication.getInstance().ObtainAdvertise(new RegisterCarDvActivity.AdvCallBack() {
			@Override
			public void addAdv(boolean sucess) {
				calls.incrementAndGet();
				bothCached[0] = ADV_CACHE.exists() && second.exists();
			}
		});
		assertTrue(AppTestSupport.runUntil(10000, () -> calls.get() > 0));
		// Waits one more second after the first call to catch any second call; exactly one call is
		// allowed.
		AppTestSupport.run(1000);
		assertEquals(1, calls.get());
		assertTrue(bothCached[0]);
	}
}
