/*
 * Tests the local photo album reached through the local files screen. setUp writes three
 * camera-named JPEGs over two days, one with a lower-case extension, and a text file. The tests
 * check that the grid shows only the photos, grouped under date headers, and that a tap starts
 * LocalPhotoViewActivity on the right path. A deletion in that viewer, fed back as its result,
 * removes the cell and sets the album's own result.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotoThumbNailActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.grantPermissions();
		// The names are written out of order across two days, so the grid's grouping and ordering
		// are what the tests see.
		photo("2017_0513_080000_003.jpg");
		photo("2017_0512_093015_001.JPG");
		photo("2017_0512_101010_002.JPG");
		// A file that is not a photo; the grid must leave it out.
		new File(Const.ALBUM_PATH, "notes.txt").createNewFile();
	}

	/** A small JPEG in the album, named as the camera names its photos. */
	static File photo(String name) throws Exception {
		File file = new File(Const.ALBUM_PATH, name);
		// Creates the album folder on first use, since each test starts without it.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 32 × 24 bitmap is enough for the album to decode a thumbnail.
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		return file;
	}

	private LocalPhotoThumbNailActivity openFromLocalFiles() throws Exception {
		// Opens the album through the local_photo button of LocalResourceSelectActivity, the way a
		// user reaches it.
		AppTestSupport.open(new Intent(AppTestSupport.app(), LocalResourceSelectActivity.class))
				.findViewById(R.id.local_photo).performClick();
		LocalPhotoThumbNailActivity album = AppTestSupport.follow(LocalPhotoThumbNailActivity.class, 5000);
		assertNotNull(album);
		AppTestSupport.run(200);
		return album;
	}

	/** The photo cells on screen. */
	private static List<View> cells(GridView grid) {
		// The grid's children include the date headers; only views holding view_photo_grid_image
		// count as photos.
		List<View> cells = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.view_photo_grid_image) != null) {
				cells.add(grid.getChildAt(i));
			}
		}
		return cells;
	}

	private static Intent tap(GridView grid, View cell) {
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		// Returns the intent the tap started without opening it, so a caller can open it or only
		// inspect it.
		return shadowOf(AppTestSupport.app()).getNextStartedActivity();
	}

	@Test
	public void showsTheAlbumsJpegsByDayAndOpensATappedOne() throws Exception {
		LocalPhotoThumbNailActivity album = openFromLocalFiles();
		GridView grid = (GridView) album.findViewById(R.id.collect_cnt);
		// Three cells: the .txt is skipped and both .JPG and .jpg count.
		assertEquals(3, cells(grid).size());
		String text = AppTestSupport.visibleText(grid);
		// The only text in the grid is the date headers, one per day in ascending order, with both
		// 12 May photos under one header.
		assertEquals("2017/05/12\n2017/05/13\n", text);

		// Cell 2 is the only 13 May photo, so day order also fixes cell order.
		Intent view = tap(grid, cells(grid).get(2));
		assertEquals(LocalPhotoViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(Const.ALBUM_PATH + "2017_0513_080000_003.jpg", view.getStringExtra(LocalPhotoViewActivity.PHOTO_PATH));
	}

	@Test
	public void aPhotoDeletedInItsViewLeavesTheGridAndTheChangeIsReported() throws Exception {
		LocalPhotoThumbNailActivity album = openFromLocalFiles();
		GridView grid = (GridView) album.findViewById(R.id.collect_cnt);
		Intent request = tap(grid, cells(grid).get(0));
		LocalPhotoViewActivity viewer = (LocalPhotoViewActivity) AppTestSupport.open(request);
		viewer.findViewById(R.id.local_imgdel).performClick();
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_positive).performClick();
		assertTrue(viewer.isFinishing());

		// Feeds the viewer's result back to the album, as the system would when the viewer closes.
		shadowOf(album).receiveResult(request, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		AppTestSupport.run(200);
		assertEquals(2, cells(grid).size());
		// The album passes the change on with result code 2 and the collect_change extra.
		assertEquals(2, shadowOf(album).getResultCode());
		assertTrue(shadowOf(album).getResultIntent().getBooleanExtra("collect_change", false));
	}
}
