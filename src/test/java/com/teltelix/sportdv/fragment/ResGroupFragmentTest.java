/*
 * Checks the camera-files page, the ResGroupFragment inside the MainSlidingActivity hub, against a
 * camera serving a temporary card folder. The tests cover how videos are listed and grouped,
 * selecting and deleting in edit mode, choosing what to play, downloads through
 * DownloadFileService, and the photo tab. fillCard and put build the card, and openHub reaches the
 * page as the app does, then waits for the list to load. cell, text, answer and tapToPlay then
 * find and drive its views, and they are public and static so other tests can reuse them.
 * Downloads share the static DownloadFileService.bDownComplete flag, which must be true when
 * openHub starts.
 */
package com.teltelix.sportdv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.LocalPhotoThumbNailActivity;
import com.teltelix.sportdv.activity.LocalVideoThumbNailActivity;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.activity.RecPhotoThumbNailActivity;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ResGroupFragmentTest {

	/**
	 * SMOOTH is HD's name with V added, the little copy the page pairs with it. FRONT and REAR
	 * share a time and end in A and B, which the page shows as front and rear video. LOCKED sits
	 * under EVENT, not MOVIE.
	 */
	public static final String HD = "2024_0105_101500_001.MOV";
	public static final String SMOOTH = "2024_0105_101500_001V.MOV";
	public static final String FRONT = "2024_0106_093000_002A.MOV";
	public static final String REAR = "2024_0106_093000_002B.MOV";
	public static final String LOCKED = "2024_0104_080000_003.MOV";
	public static final String PHOTO1 = "2024_0105_110000_004.JPG";
	public static final String PHOTO2 = "2024_0106_120000_005.JPG";

	private CameraStandIn camera;
	private File media;
	private ActivityController<MainSlidingActivity> hub;

	@Before
	public void setUp() throws Exception {
		media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	/** The camera's card: videos on two dates (one with a little copy), one locked, two photos. */
	public static void fillCard(File media) throws Exception {
		// The sizes matter: SMOOTH is far smaller than HD, and REAR's size is checked as shown
		// text.
		put(media, "MOVIE/" + HD, 300000);
		put(media, "MOVIE/" + SMOOTH, 1000);
		put(media, "MOVIE/" + FRONT, 5000);
		put(media, "MOVIE/" + REAR, 6000);
		put(media, "EVENT/" + LOCKED, 200000);
		for (String photo : new String[] { PHOTO1, PHOTO2 }) {
			File f = new File(media, "PHOTO/" + photo);
			f.getParentFile().mkdirs();
			// The photos are real 64x48 JPEG images, so anything that decodes them gets a valid
			// picture.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		}
	}

	/**
	 * Writes size zero bytes at path, creating its folders; it is also used to place a local copy
	 * outside the card.
	 */
	public static void put(File media, String path, int size) throws Exception {
		File f = new File(media, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}

	/**
	 * Opens the camera-files page as the app does: the player page's setting button opens the hub
	 * on its settings page, whose return button shows the menu, and the menu's entry switches to
	 * the page, which loads on resume. No earlier download or local file is left over.
	 */
	public static ActivityController<MainSlidingActivity> openHub() throws Exception {
		AppTestSupport.grantPermissions();
		// A download left running by an earlier test would share this static flag and disturb the
		// new one.
		assertTrue("no download left running", DownloadFileService.bDownComplete);
		DeviceSingleton.getSingleton().pictureNamesList.clear();
		// Empties the local video and album folders, so no earlier copy changes what a tap plays
		// or what the album counts.
		for (String dir : new String[] { Const.VIDEO_PATH, Const.ALBUM_PATH }) {
			File[] old = new File(dir).listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
			}
		}
		// Lets DownloadFileService be bound under Robolectric, so the page can reach the service.
		AppTestSupport.serveBinds(DownloadFileService.class);
		final ActivityController<MainSlidingActivity> hub = SettingsFragmentTest.openSettingsPage();
		// The return button shows the menu, and its resBtnLayout entry switches to the files page,
		// which loads when it resumes.
		hub.get().findViewById(R.id.ibtn_return).performClick();
		hub.get().findViewById(R.id.resBtnLayout).performClick();
		assertTrue("the file list loads", AppTestSupport.runUntil(10000,
				() -> fragment(hub).getPhotoSize() >= 0 && !fragment(hub).backPressInValide()));
		// A device hands a service only over a connection still bound (Robolectric also delivers
		// one unbound before it arrived): the page holds its download-service binding.
		assertFalse(shadowOf(AppTestSupport.app()).getBoundServiceConnections().isEmpty());
		AppTestSupport.run(300);
		return hub;
	}

	public static ResGroupFragment fragment(ActivityController<MainSlidingActivity> hub) {
		return hub.get().getResGroupFragment();
	}

	/** The grid cell showing the camera video name, or null. */
	public static View cell(View root, String name) {
		// Depth-first over the views on screen. A match must be a direct child of a GridView whose
		// grid_item is tagged with a Video of that name, so a cell outside a GridView never
		// matches and a cell not laid out gives null.
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				View image = child.findViewById(R.id.grid_item);
				if (group instanceof GridView && image != null && image.getTag() instanceof Video
						&& name.equals(((Video) image.getTag()).getName())) {
					return child;
				}
				View found = cell(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the button of the dialog on screen that reads label. */
	public static void answer(String label) {
		// Tries the positive button, then the negative one, and fails if no dialog is showing or
		// neither button reads label.
		Dialog dialog = AppTestSupport.latestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		for (int id : new int[] { R.id.view_dialog_positive, R.id.view_dialog_negative }) {
			TextView button = (TextView) dialog.findViewById(id);
			if (label.equals(button.getText().toString())) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Taps the cell's image and returns the player opened within two seconds; cell gives null, and
	 * the tap fails, if the name is not on screen.
	 */
	public static DV_VidoPlayerActivity tapToPlay(View root, String name) throws Exception {
		cell(root, name).findViewById(R.id.grid_item).performClick();
		return AppTestSupport.follow(DV_VidoPlayerActivity.class, 2000);
	}

	private View root() {
		return hub.get().getWindow().getDecorView();
	}

	@Test
	public void listsTheCameraVideosByDateWithTheirThumbnails() throws Exception {
		fillCard(media);
		hub = openHub();
		assertEquals("the little copy and the locked video are not listed", 3, fragment(hub).getVideoSize());
		String screen = AppTestSupport.visibleText(root());
		// The newer date group must come before the older one in the page's visible text.
		assertTrue(screen, screen.indexOf("2024/01/06") < screen.indexOf("2024/01/05"));
		View rear = cell(root(), REAR);
		assertEquals("2024/01/06", text(rear, R.id.iv_date));
		assertEquals("09:30:00", text(rear, R.id.iv_time));
		// 6000 bytes divided by 1024 is about 5.86, which the page shows cut down to 5K.
		assertEquals("5K", text(rear, R.id.iv_size));
		assertEquals(hub.get().getString(R.string.behind_video), text(rear, R.id.double_video_type));
		assertEquals(hub.get().getString(R.string.front_video), text(cell(root(), FRONT), R.id.double_video_type));
		// A single video such as HD shows no front or rear label.
		assertEquals(View.GONE, cell(root(), HD).findViewById(R.id.double_video_type).getVisibility());
		// The key checked in the image loader's disk cache is the file URL with the custom command
		// query appended.
		assertTrue("the camera's thumbnail (4001) is loaded", AppTestSupport.runUntil(5000, () -> ImageLoader
				.getInstance().getDiskCache().get(Const.hostString + "/CARDV/MOVIE/" + HD + "?custom=1&cmd=4001").exists()));
	}

	@Test
	public void withNoVideosItSaysSo() throws Exception {
		hub = openHub();
		assertEquals(0, fragment(hub).getVideoSize());
		assertEquals(hub.get().getString(R.string.not_data), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, root().findViewById(R.id.right_menu).getVisibility());
	}

	@Test
	public void aListingItCannotReadStillEndsTheRefresh() throws Exception {
		put(media, "MOVIE/.DS_Store", 10); // a name with nothing before its dot stops the parse
		hub = openHub(); // waits until the refresh has ended
		assertEquals(0, fragment(hub).getVideoSize());
	}

	@Test
	public void whileTheCameraRecordsItAsksToStopFirstAndListsNothing() throws Exception {
		fillCard(media);
		camera.setRecording(true);
		try {
			hub = openHub();
			assertEquals("请先停止录像", ShadowToast.getTextOfLatestToast());
			assertEquals(0, fragment(hub).getVideoSize());
		} finally {
			// Cleared in finally, since the recording flag lives in the shared DeviceSingleton and
			// would otherwise carry into later tests.
			DeviceSingleton.getSingleton().isRecording = false;
		}
	}

	@Test
	public void editModeSelectsAndDeletesOnTheCamera() throws Exception {
		fillCard(media);
		hub = openHub();
		// right_menu turns on edit mode; right_txt switches between select all and select none,
		// and its two clicks leave nothing selected.
		root().findViewById(R.id.right_menu).performClick();
		TextView selectAll = (TextView) root().findViewById(R.id.right_txt);
		selectAll.performClick();
		assertEquals(hub.get().getString(R.string.select_none), selectAll.getText().toString());
		selectAll.performClick();
		assertEquals(hub.get().getString(R.string.select_all), selectAll.getText().toString());

		// With nothing selected, one tap selects FRONT alone; deleting it leaves two videos listed
		// and REAR still on the card.
		cell(root(), FRONT).findViewById(R.id.grid_item).performClick();
		root().findViewById(R.id.txt_delete).performClick();
		answer(hub.get().getString(R.string.conform));
		assertTrue(AppTestSupport.runUntil(5000, () -> fragment(hub).getVideoSize() == 2));
		assertFalse(new File(media, "MOVIE/" + FRONT).exists());
		assertTrue(new File(media, "MOVIE/" + REAR).exists());

		// Select all and delete removes the rest; with the list empty, the bottom bar must hide.
		selectAll.performClick();
		root().findViewById(R.id.txt_delete).performClick();
		answer(hub.get().getString(R.string.conform));
		assertTrue(AppTestSupport.runUntil(5000, () -> fragment(hub).getVideoSize() == 0));
		assertFalse(new File(media, "MOVIE/" + HD).exists());
		assertEquals("edit mode ends with the list", View.GONE, root().findViewById(R.id.bottom_bar).getVisibility());
	}

	@Test
	public void aTapPlaysTheSameSizeLocalCopyElseTheCameraFile() throws Exception {
		fillCard(media);
		hub = openHub();
		DV_VidoPlayerActivity player = tapToPlay(root(), REAR);
		assertEquals(Const.hostString + "/CARDV/MOVIE/" + REAR, player.getIntent().getStringExtra("itemLocation"));

		// A local copy of the same 6000 bytes under VIDEO_PATH is played as a file URL instead,
		// and the download bar hides.
		put(new File(Const.VIDEO_PATH), REAR, 6000);
		player = tapToPlay(root(), REAR);
		assertEquals("file://" + Const.VIDEO_PATH + REAR, player.getIntent().getStringExtra("itemLocation"));
		assertEquals(View.GONE, player.findViewById(R.id.download_ll).getVisibility());
	}

	@Test
	public void aVideoWithALittleCopyOffersHdOrSmooth() throws Exception {
		fillCard(media);
		hub = openHub();
		// HD has the little copy SMOOTH, so a tap asks which one to play; the HD answer plays HD,
		// and the smooth answer plays SMOOTH but offers HD for download.
		cell(root(), HD).findViewById(R.id.grid_item).performClick();
		answer(hub.get().getString(R.string.gaoqing_video));
		DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 2000);
		assertEquals(Const.hostString + "/CARDV/MOVIE/" + HD, player.getIntent().getStringExtra("itemLocation"));

		cell(root(), HD).findViewById(R.id.grid_item).performClick();
		answer(hub.get().getString(R.string.liuchang_video));
		player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 2000);
		assertEquals(Const.hostString + "/CARDV/MOVIE/" + SMOOTH, player.getIntent().getStringExtra("itemLocation"));
		assertEquals("the full-size video is the one offered for download", HD,
				((Video) player.getIntent().getSerializableExtra("maybeDownVideo")).getName());
	}

	/** Plays HD from the hub (which pauses), taps download on the player page and goes back. */
	private void downloadFromThePlayer() throws Exception {
		// Limits the camera's transfer rate, so the download is still running when the list is
		// checked.
		camera.setFileRate(100000);
		DV_VidoPlayerActivity player = tapToPlay(root(), REAR);
		// The hub is paused and stopped while the player covers it, then restarted once the player
		// finishes, so the page comes back with the download running.
		hub.pause().stop();
		assertEquals(View.VISIBLE, player.findViewById(R.id.download_ll).getVisibility());
		player.findViewById(R.id.download_btn).performClick();
		player.finish();
		hub.restart().resume();
	}

	@Test
	public void thePlayerPageDownloadsTheVideoWithItsProgressInTheList() throws Exception {
		fillCard(media);
		// REAR is made larger, so its download lasts long enough for the progress to show.
		put(media, "MOVIE/" + REAR, 200000);
		hub = openHub();
		final String local = Const.VIDEO_PATH + REAR;
		// Registers media info for the local path, so a MediaPlayer opened on the downloaded file
		// gets a 2000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(2000, 0));
		downloadFromThePlayer();
		final View ring = cell(root(), REAR).findViewById(R.id.video_download);
		assertTrue("the ring shows the progress", AppTestSupport.runUntil(3000, () -> ring.getVisibility() == View.VISIBLE));
		// The test waits for progress 150; by then the ring must be hidden, the whole file in
		// place and the .tmp file gone.
		assertTrue(AppTestSupport.runUntil(10000, () -> video(REAR).getProgress() == 150));
		assertEquals(View.GONE, ring.getVisibility());
		assertEquals(200000, new File(local).length());
		assertFalse(new File(local + ".tmp").exists());
		ShadowContentResolver resolver = shadowOf(hub.get().getContentResolver());
		// The finished file must be inserted into the media store with its path in _data.
		assertTrue("added to the media store", AppTestSupport.runUntil(5000, () -> !resolver.getInsertStatements().isEmpty()));
		assertEquals(local, resolver.getInsertStatements().get(0).getContentValues().getAsString("_data"));
		assertTrue(DownloadFileService.bDownComplete);
	}

	@Test
	public void theStopButtonCancelsTheDownload() throws Exception {
		fillCard(media);
		put(media, "MOVIE/" + REAR, 300000);
		hub = openHub();
		downloadFromThePlayer();
		final View stop = cell(root(), REAR).findViewById(R.id.video_stop);
		assertTrue(AppTestSupport.runUntil(3000, () -> stop.getVisibility() == View.VISIBLE));
		// Stop asks for confirmation; once confirmed, the progress must reach 200, and neither the
		// file nor its .tmp may remain.
		stop.performClick();
		answer(hub.get().getString(R.string.conform));
		assertTrue(AppTestSupport.runUntil(10000, () -> video(REAR).getProgress() == 200));
		assertEquals(View.GONE, stop.getVisibility());
		assertFalse(new File(Const.VIDEO_PATH + REAR).exists());
		assertFalse(new File(Const.VIDEO_PATH + REAR + ".tmp").exists());
		assertTrue(DownloadFileService.bDownComplete);
	}

	@Test
	public void aTapOnAnotherVideoStopsTheDownloadAndThenDownloadsThatOne() throws Exception {
		fillCard(media);
		put(media, "MOVIE/" + REAR, 300000);
		hub = openHub();
		downloadFromThePlayer();
		assertTrue(AppTestSupport.runUntil(3000, () -> video(REAR).getProgress() > 0));
		// A tap on FRONT during REAR's download asks for confirmation; confirming stops REAR,
		// removes its partial file and downloads FRONT in full.
		cell(root(), FRONT).findViewById(R.id.grid_item).performClick();
		answer(hub.get().getString(R.string.conform));
		assertTrue(AppTestSupport.runUntil(10000, () -> new File(Const.VIDEO_PATH + FRONT).length() == 5000));
		assertFalse(new File(Const.VIDEO_PATH + REAR).exists());
		assertTrue(AppTestSupport.runUntil(5000, () -> DownloadFileService.bDownComplete));
	}

	@Test
	public void pausingAfterDeletesShortenedTheListDuringADownloadKeepsThePage() throws Exception {
		fillCard(media);
		hub = openHub();
		camera.setFileRate(100000);
		// HD downloads while REAR and FRONT are deleted in edit mode, leaving one video; a pause
		// and resume must then not drop the download, which still ends with all 300000 bytes of
		// HD.
		cell(root(), HD).findViewById(R.id.grid_item).performClick();
		answer(hub.get().getString(R.string.gaoqing_video));
		DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 2000);
		hub.pause().stop();
		player.findViewById(R.id.download_btn).performClick();
		player.finish();
		hub.restart().resume();
		root().findViewById(R.id.right_menu).performClick();
		cell(root(), REAR).findViewById(R.id.grid_item).performClick();
		cell(root(), FRONT).findViewById(R.id.grid_item).performClick();
		root().findViewById(R.id.txt_delete).performClick();
		answer(hub.get().getString(R.string.conform));
		assertTrue(AppTestSupport.runUntil(5000, () -> fragment(hub).getVideoSize() == 1));
		assertFalse(DownloadFileService.bDownComplete);
		hub.pause();
		hub.resume();
		assertTrue(AppTestSupport.runUntil(10000, () -> DownloadFileService.bDownComplete));
		assertEquals(300000, new File(Const.VIDEO_PATH + HD).length());
	}

	/**
	 * Read again on every poll, since the download updates the progress on this tagged Video.
	 */
	private Video video(String name) {
		return (Video) cell(root(), name).findViewById(R.id.grid_item).getTag();
	}

	@Test
	public void previewOpensTheLiveViewDownloadedVideosTheirPageAndTheMenuButtonTheMenu() throws Exception {
		hub = openHub();
		// preview plays the live address, down_button opens the local video page, and menu_select
		// shows the sliding menu.
		root().findViewById(R.id.preview).performClick();
		DV_VidoPlayerActivity player = AppTestSupport.follow(DV_VidoPlayerActivity.class, 5000);
		assertEquals(DeviceSingleton.getSingleton().livingAddress(), player.getIntent().getStringExtra("itemLocation"));

		root().findViewById(R.id.down_button).performClick();
		assertNotNull(AppTestSupport.follow(LocalVideoThumbNailActivity.class, 1000));
		root().findViewById(R.id.menu_select).performClick();
		assertTrue(hub.get().getLeftRightSlidingMenu().isMenuShowing());
	}

	@Test
	public void thePhotoTabShowsTheCameraPhotosAndTheAlbum() throws Exception {
		fillCard(media);
		hub = openHub();
		root().findViewById(R.id.tabItemImage).performClick();
		AppTestSupport.run(300);
		// The photo tab shows the newest photo's time, the two camera photos and an empty album.
		assertEquals("Recent time:2024/01/06 12:00:00", text(root(), R.id.photo_time));
		assertEquals("2" + hub.get().getString(R.string.photo_unit), text(root(), R.id.photo_count));
		assertEquals("0" + hub.get().getString(R.string.photo_unit), text(root(), R.id.collect_size));

		// ll_layout starts the camera photo page with both photos, and collect starts the album
		// page; no third start may follow.
		root().findViewById(R.id.ll_layout).performClick();
		Intent photos = AppTestSupport.nextStarted();
		assertEquals(RecPhotoThumbNailActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, ((java.util.List<?>) photos.getSerializableExtra(ResGroupFragment.PHOTO_LIST)).size());
		root().findViewById(R.id.collect).performClick();
		assertEquals(LocalPhotoThumbNailActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		assertNull(AppTestSupport.nextStarted());
	}
}
