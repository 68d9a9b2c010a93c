/*
 * Tests the local-video grid under Robolectric. Before each test, a bundled 4-second video is
 * copied into the download folder and, under another name, into the clip folder, so the grid holds
 * one cell under each header. Each test opens the grid from the local-resource chooser, finds
 * cells by their displayed time with cell, and taps them through tap, following the same click
 * path a user takes. One test checks order, date, size, thumbnail and playback. One deletes the
 * clip in edit mode against the SQLite-backed MediaRows provider registered under the media store
 * authority. One checks that a reload after an outside deletion shows the empty page.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoThumbNailActivityTest {

	/** A 4-second 64x48 H.264 video named as the camera names its files. */
	static final String VIDEO = "2017_0512_093015_001.MP4";

	/**
	 * The copy in Const.VIDEO_PATH; its name 2017_0512_093015 is what the grid shows as date
	 * 2017/05/12 and time 09:30:15.
	 */
	private File download;
	/**
	 * The copy in Const.CLIP_PATH; its name gives the time 09:30:13, two seconds apart from the
	 * download's, so cell can tell the two apart by time alone.
	 */
	private File clip;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		download = copyVideo(Const.VIDEO_PATH + VIDEO);
		clip = copyVideo(Const.CLIP_PATH + "2017_0512_093013_47.MOV");
	}

	/**
	 * Creates any missing parent folders, then writes the bundled resource over whatever file is
	 * already there, so a leftover copy from an earlier test is replaced instead of making the
	 * copy fail.
	 */
	static File copyVideo(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// The leading slash looks the resource up from the classpath root rather than from this
		// class's package; a missing resource gives a null stream, and Files.copy then throws.
		try (InputStream in = LocalVideoThumbNailActivityTest.class.getResourceAsStream("/" + VIDEO)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * Clicks the chooser's local video entry and waits up to 5000 ms for the grid activity to
	 * start. It then runs the app 200 ms longer so the adapter has filled the grid before callers
	 * read its cells.
	 */
	private LocalVideoThumbNailActivity openFromLocalFiles() throws Exception {
		AppTestSupport.open(new Intent(AppTestSupport.app(), LocalResourceSelectActivity.class))
				.findViewById(R.id.local_video).performClick();
		LocalVideoThumbNailActivity list = AppTestSupport.follow(LocalVideoThumbNailActivity.class, 5000);
		assertNotNull(list);
		AppTestSupport.run(200);
		return list;
	}

	/** The grid cell whose time reads time, or null. */
	private static View cell(StickyGridHeadersGridView grid, String time) {
		// Only children attached at the moment are searched, so a cell scrolled out of view is
		// reported as null as well; header views have no time field and are passed over by the
		// null check.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = (TextView) grid.getChildAt(i).findViewById(R.id.local_video_time);
			if (t != null && t.getText().toString().equals(time)) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	private static void tap(StickyGridHeadersGridView grid, View cell) {
		// The position is taken from the view itself, so the item click listener gets the same
		// adapter position a real tap would give.
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
	}

	@Test
	public void listsDownloadsAndClipsWithThumbnailDateTimeSizeAndPlaysATappedOne() throws Exception {
		// The frame is 64 wide, but the wait below checks for a bitmap 120 wide, so it passes only
		// once the frame has been resized for the cell.
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// Registers the frame at time 1 (microseconds) for the download's path only; the clip gets
		// no frame.
		ShadowMediaMetadataRetriever.addFrame(download.getPath(), 1, frame);
		LocalVideoThumbNailActivity list = openFromLocalFiles();
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) list.findViewById(R.id.downvideo_cnt);

		// The indexOf comparisons check that the local header comes before its 09:30:15 cell,
		// which comes before the clip header, which comes before the 09:30:13 cell, so each file
		// sits under its own section.
		String text = AppTestSupport.visibleText(grid);
		assertTrue(text, text.indexOf(list.getString(R.string.local_video)) < text.indexOf("09:30:15"));
		assertTrue(text, text.indexOf("09:30:15") < text.indexOf(list.getString(R.string.clip_title)));
		assertTrue(text, text.indexOf(list.getString(R.string.clip_title)) < text.indexOf("09:30:13"));
		View cell = cell(grid, "09:30:15");
		assertEquals("2017/05/12", ((TextView) cell.findViewById(R.id.local_video_date)).getText().toString());
		// The expected size is formatted from the real file length, so the assertion holds
		// whatever size the bundled resource has.
		assertEquals(Formatter.formatFileSize(list, download.length()),
				((TextView) cell.findViewById(R.id.local_video_size)).getText().toString());

		// The thumbnailer's frame reaches the cell through setItemToUpdate.
		assertTrue(AppTestSupport.runUntil(5000, () -> {
			ImageView image = (ImageView) cell(grid, "09:30:15").findViewById(R.id.imggrid_item);
			return image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120;
		}));

		// The cell is looked up again rather than reused, because the grid may have rebound its
		// children while the thumbnail loaded.
		tap(grid, cell(grid, "09:30:15"));
		Intent play = AppTestSupport.nextStarted();
		assertEquals(DV_VidoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("file://" + download.getPath(), play.getStringExtra("itemLocation"));
	}

	@Test
	public void editModeDeletesTheSelectedClipsRowScanAndFile() throws Exception {
		// Registers MediaRows under the media store authority, so the activity's resolver calls
		// reach this in-memory table.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		ContentResolver resolver = AppTestSupport.app().getContentResolver();
		// One row per file, holding only its path; on the empty table SQLite gives them ids 1 and
		// 2 in that order.
		for (File f : new File[] { download, clip }) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Video.VideoColumns.DATA, f.getPath());
			resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		LocalVideoThumbNailActivity list = openFromLocalFiles();
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) list.findViewById(R.id.downvideo_cnt);
		// img_right switches the grid into edit mode; the 100 ms run lets that settle so the tap
		// below selects the clip instead of playing it.
		list.findViewById(R.id.img_right).performClick();
		AppTestSupport.run(100);
		tap(grid, cell(grid, "09:30:13"));
		list.findViewById(R.id.txt_delete).performClick();
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_positive).performClick();

		final View bar = list.findViewById(R.id.bottom_bar);
		// Deletion completes in the background, so the test waits until both the bottom bar has
		// hidden and the clip's cell has left the grid.
		assertTrue(AppTestSupport.runUntil(5000, () -> bar.getVisibility() == View.GONE && cell(grid, "09:30:13") == null));
		assertFalse(clip.exists());
		assertTrue(download.exists());
		assertNotNull(cell(grid, "09:30:15"));
		// Exactly one row must remain, and it must be the download's, so the delete removed only
		// the row whose _data matched the clip.
		Cursor rows = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.VideoColumns.DATA }, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(download.getPath(), rows.getString(0));
		rows.close();
		// The first broadcast the app sent must be the scan request, and its data names the folder
		// Const.VIDEO_PATH rather than the deleted file.
		Intent scan = shadowOf(AppTestSupport.app()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(Const.VIDEO_PATH)), scan.getData());
	}

	@Test
	public void aReloadAfterTheVideosWereDeletedElsewhereListsNone() throws Exception {
		// With the clip gone, the list holds only the download.
		clip.delete();
		ClipVideoActivityTest.video(download.getPath());
		AppTestSupport.open(new Intent(AppTestSupport.app(), LocalResourceSelectActivity.class))
				.findViewById(R.id.local_video).performClick();
		// The activity is built from the started intent rather than reached through follow, so the
		// test keeps a controller it can later pause, stop, restart and resume on the same
		// instance.
		ActivityController<LocalVideoThumbNailActivity> list = Robolectric.buildActivity(
				LocalVideoThumbNailActivity.class, AppTestSupport.nextStarted()).setup();
		AppTestSupport.run(200);
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) list.get().findViewById(R.id.downvideo_cnt);
		tap(grid, cell(grid, "09:30:15"));
		// Pausing and stopping puts the list in the background, the state it returns from when
		// resumed below.
		list.pause().stop();

		// The player's clip button, a span, and the saved clip flags the list for a reload.
		AppTestSupport.open(AppTestSupport.nextStarted()).findViewById(R.id.clip_btn).performClick();
		ClipVideoActivity cut = AppTestSupport.follow(ClipVideoActivity.class, 5000);
		AppTestSupport.run(300);
		// Moves the right cursor by -60 so the span is shorter than the whole video before it is
		// saved.
		ClipVideoActivityTest.drag(cut.findViewById(R.id.right_cursor_button), -60);
		AppTestSupport.run(100);
		cut.findViewById(R.id.store_clip_btn).performClick();
		// Saving the clip must bring the player back within 10000 ms.
		assertNotNull(AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000));

		// Then the videos and the clip are deleted in another app, and the list comes back.
		for (String dir : new String[] { Const.VIDEO_PATH, Const.CLIP_PATH }) {
			// Removes every file in both folders, including the clip just saved, and each delete
			// must succeed.
			for (File f : new File(dir).listFiles()) {
				assertTrue(f.delete());
			}
		}
		// Restarting and resuming the same instance replays the return to the list, which reloads
		// because the saved clip flagged it.
		list.restart().resume();
		AppTestSupport.run(200);
		// grid still belongs to the live activity, so its children reflect the reload.
		assertNull(cell(grid, "09:30:15"));
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_view).getVisibility());
		// With no videos listed, the edit icon is hidden too.
		assertEquals(View.GONE, list.get().findViewById(R.id.img_right).getVisibility());
	}

	/** The media store's video rows (_id, _data) in SQLite, as Android keeps them. */
	public static class MediaRows extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return db.query("files", columns, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// db.insert returns the new row id, or -1 when the insert fails, and that value is
			// appended to the URI as given.
			return ContentUris.withAppendedId(uri, db.insert("files", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Returns the number of rows removed; a null selection removes every row.
			return db.delete("files", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("files", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
