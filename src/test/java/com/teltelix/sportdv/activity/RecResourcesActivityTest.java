/*
 * Tests the camera resources page against a CameraStandIn started inside each test that needs it,
 * writing files into its MOVIE and PHOTO folders by name so that the shown times follow from those
 * names. setUp lets the page bind DownloadFileService; tearDown idles the app before stopping any
 * camera. The tests cover the video list and pull-to-refresh, the photo card and photo list,
 * opening the player, a pull that shortens the list during a download, setting the camera clock,
 * and the menu entries.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.fragment.ResGroupFragmentTest;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.SlideMenu;
import com.teltelix.sportdv.widget.stickygridheaders.PullToRefreshGridHeadersView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class RecResourcesActivityTest {

	private CameraStandIn camera;

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
		// Makes binding to DownloadFileService succeed, which every page opened here does.
		AppTestSupport.serveBinds(DownloadFileService.class);
	}

	@After
	public void tearDown() throws Exception {
		// The camera is null in the menu test, which starts none.
		if (camera != null) {
			// Lets pending work finish before the camera it talks to goes away.
			AppTestSupport.idle();
			camera.stop();
		}
	}

	/**
	 * Compares the drawable's intrinsic size, so a placeholder image of another size does not
	 * count as the thumbnail.
	 */
	private static boolean shows(ImageView view, int width, int height) {
		Drawable d = view.getDrawable();
		return d != null && d.getIntrinsicWidth() == width && d.getIntrinsicHeight() == height;
	}

	@Test
	public void listsTheCamerasFilesAndThePhotoCardOpensThePhotoList() throws Exception {
		File media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
		// The name 2024_0301_101500 makes the list show the time 10:15:00; the content is only 100
		// zero bytes.
		Files.write(new File(media, "MOVIE/2024_0301_101500.MOV").toPath(), new byte[100]);
		// A real 64x48 JPEG, so the photo card can decode it, as the size check below expects.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(media, "PHOTO/2024_0302_111600.JPG"));
		// Opening binds the download service (by its class: an implicit intent throws).
		Activity page = AppTestSupport.open(new Intent(AppTestSupport.app(), RecResourcesActivity.class));

		// The video, with the camera's thumbnail (the stand-in's is 160x90).
		assertTrue(AppTestSupport.runUntil(10000, () -> page.findViewById(R.id.grid_item) != null
				&& shows((ImageView) page.findViewById(R.id.grid_item), 160, 90)));
		assertTrue(AppTestSupport.visibleText(page.getWindow().getDecorView()).contains("10:15:00"));
		// A video the camera recorded since shows after a pull, which then ends.
		Files.write(new File(media, "MOVIE/2024_0303_121700.MOV").toPath(), new byte[100]);
		PullToRefreshGridHeadersView pull = page.findViewById(R.id.pull_refresh_grid);
		AppTestSupport.pullDown(pull);
		// The pull must first put the view into its refreshing state, and the wait below needs
		// both the refresh to end and the new 12:17:00 video to show.
		assertTrue(pull.isRefreshing());
		assertTrue(AppTestSupport.runUntil(10000, () -> !pull.isRefreshing()
				&& AppTestSupport.visibleText(page.getWindow().getDecorView()).contains("12:17:00")));

		// The photo card: the last photo's time, count and picture.
		page.findViewById(R.id.tabItemImage).performClick();
		assertTrue(AppTestSupport.runUntil(10000, () -> shows((ImageView) page.findViewById(R.id.video_titleimg), 64, 48)));
		// The time comes from the photo's name: 2024_0302_111600 becomes 2024/03/02 11:16:00.
		assertEquals("Recent photo time:2024/03/02 11:16:00", ((TextView) page.findViewById(R.id.photo_time)).getText().toString());
		assertEquals("1 photos", ((TextView) page.findViewById(R.id.photo_count)).getText().toString());

		page.findViewById(R.id.ll_layout).performClick();
		RecPhotoThumbNailActivity photos = AppTestSupport.follow(RecPhotoThumbNailActivity.class, 3000);
		// With one photo on the camera, the photo list hides its empty view and shows the date.
		assertEquals(View.GONE, photos.findViewById(R.id.empty_view).getVisibility());
		assertTrue(AppTestSupport.visibleText(photos.getWindow().getDecorView()).contains("2024/03/02"));
	}

	@Test
	public void aTapOnAVideoOpensThePlayerOnTheCamerasFile() throws Exception {
		File media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
		Files.write(new File(media, "MOVIE/2024_0301_101500.MOV").toPath(), new byte[100]);
		Activity page = AppTestSupport.open(new Intent(AppTestSupport.app(), RecResourcesActivity.class));
		assertTrue(AppTestSupport.runUntil(10000, () -> page.findViewById(R.id.grid_item) != null));
		page.findViewById(R.id.grid_item).performClick();
		DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 3000);
		assertNotNull("the player opens", player);
		// Tapping the video hands the player the camera's CARDV/MOVIE URL.
		assertEquals(Const.hostString + "/CARDV/MOVIE/2024_0301_101500.MOV", player.getIntent().getStringExtra("itemLocation"));
	}

	@Test
	public void aPullThatShortensTheListDuringADownloadKeepsThePage() throws Exception {
		File media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
		String older = "2024_0301_101500.MOV";
		// The 300000-byte older video is the one downloaded; with the rate cap below, the download
		// is still running when the list is pulled.
		Files.write(new File(media, "MOVIE/" + older).toPath(), new byte[300000]);
		Files.write(new File(media, "MOVIE/2024_0302_101500.MOV").toPath(), new byte[100]);
		camera.setFileRate(100000);
		Activity page = AppTestSupport.open(new Intent(AppTestSupport.app(), RecResourcesActivity.class));
		View root = page.getWindow().getDecorView();
		assertTrue(AppTestSupport.runUntil(10000, () -> ResGroupFragmentTest.cell(root, older) != null));
		DV_VidoPlayerActivity player = ResGroupFragmentTest.tapToPlay(root, older);
		player.findViewById(R.id.download_btn).performClick();
		player.finish();
		// Removing the newer file before the pull makes the refreshed list shorter than the one
		// shown when the download began.
		new File(media, "MOVIE/2024_0302_101500.MOV").delete();
		AppTestSupport.pullDown(page.findViewById(R.id.pull_refresh_grid));
		// Waits on the service's static completion flag, then checks that the full file arrived
		// and that the page did not finish.
		assertTrue(AppTestSupport.runUntil(10000, () -> DownloadFileService.bDownComplete));
		assertEquals(300000, new File(Const.VIDEO_PATH + older).length());
		assertFalse(page.isFinishing());
	}

	@Test
	public void openingThePageSetsTheCamerasClockToNow() throws Exception {
		camera = AppTestSupport.startCamera(AppTestSupport.tempDir());
		final SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A time three hours ahead of now, so both the date and the time start out away from the
		// real clock.
		String later = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + 3 * 3600000L));
		// These two requests set the camera's date to 2020-01-01 and its time to later, and the
		// assertion below confirms the date took effect.
		new URL(Const.hostString + "/?custom=1&cmd=3005&str=2020-01-01").openStream().close();
		new URL(Const.hostString + "/?custom=1&cmd=3006&str=" + later).openStream().close();
		assertEquals("2020-01-01", camera.getDate());

		AppTestSupport.open(new Intent(AppTestSupport.app(), RecResourcesActivity.class));
		// Opening the page must bring the camera's combined date and time within 60 seconds of the
		// test machine's clock.
		assertTrue(AppTestSupport.runUntil(10000, () -> Math.abs(clock.parse(camera.getDate() + " " + camera.getTime())
				.getTime() - System.currentTimeMillis()) < 60000));
	}

	@Test
	public void theMenuEntriesPreviewAndLocalVideosOpenTheirScreens() throws Exception {
		Activity page = AppTestSupport.open(new Intent(AppTestSupport.app(), RecResourcesActivity.class));
		SlideMenu menu = page.findViewById(R.id.slide_menu);
		// menu_select opens the menu, hiding the main screen, and dvResource closes it again.
		page.findViewById(R.id.menu_select).performClick();
		assertFalse(menu.isMainScreenShowing());
		page.findViewById(R.id.dvResource).performClick();
		assertTrue(menu.isMainScreenShowing());

		page.findViewById(R.id.justlook).performClick();
		assertNotNull(AppTestSupport.follow(SuiBianKanKanActivity.class, 1000));
		page.findViewById(R.id.dvmall).performClick();
		assertEquals(CarDvMallActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		page.findViewById(R.id.setting).performClick();
		Intent setting = AppTestSupport.nextStarted();
		assertEquals(MainSlidingActivity.class.getName(), setting.getComponent().getClassName());
		// The setting entry opens the hub with fragment extra 3.
		assertEquals(3, setting.getIntExtra("fragment", 0));
		page.findViewById(R.id.preview).performClick();
		Intent preview = AppTestSupport.nextStarted();
		assertEquals(DV_VidoPlayerActivity.class.getName(), preview.getComponent().getClassName());
		// Preview hands the player the device's live address instead of a file.
		assertEquals(DeviceSingleton.getSingleton().livingAddress(), preview.getStringExtra("itemLocation"));
		page.findViewById(R.id.video_head).performClick();
		assertEquals(LocalVideoThumbNailActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		page.findViewById(R.id.device).performClick();
		assertEquals(FeatureSelectActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		// The device entry opens the feature chooser and finishes this page.
		assertTrue(page.isFinishing());
	}
}
