/*
 * Tests the camera's photo grid, reached from the hub's photo card, with a CameraStandIn serving a
 * temp folder; the camera is started before and stopped after each test. openFromTheHub and tap
 * are static and shared with RecPhotoViewActivityTest. One test checks date order, the thumbnail
 * cache and opening a photo; the other checks the empty page.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.fragment.ResGroupFragmentTest;
import com.teltelix.sportdv.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class RecPhotoThumbNailActivityTest {

	private CameraStandIn camera;
	private File media;

	@Before
	public void setUp() throws Exception {
		media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	/** Opens the camera's photo grid from the hub's photo card. */
	static RecPhotoThumbNailActivity openFromTheHub(View hub) throws Exception {
		// The tab click selects the photo card, and the layout click then opens the grid; the 300
		// ms run lets the list load before returning.
		hub.findViewById(R.id.tabItemImage).performClick();
		hub.findViewById(R.id.ll_layout).performClick();
		RecPhotoThumbNailActivity photos = AppTestSupport.follow(RecPhotoThumbNailActivity.class, 2000);
		AppTestSupport.run(300);
		return photos;
	}

	/** Taps the grid cell of the photo at position (dates newest first) and opens its page. */
	static RecPhotoViewActivity tap(RecPhotoThumbNailActivity photos, int position) throws Exception {
		GridView grid = (GridView) photos.findViewById(R.id.photo_cnt);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			// position is decremented only on photo cells, so header cells are skipped. For
			// position 1, the first photo cell counts it down to 0 without matching and the second
			// photo cell matches.
			if (child.findViewById(R.id.view_photo_grid_image) != null && position-- == 0) {
				// Child indexes start at the first visible item, so getFirstVisiblePosition is
				// added to get the adapter position.
				grid.performItemClick(child, grid.getFirstVisiblePosition() + i, 0);
				return AppTestSupport.follow(RecPhotoViewActivity.class, 2000);
			}
		}
		throw new AssertionError("no photo cell");
	}

	@Test
	public void showsTheCameraPhotosByDateAndOpensOne() throws Exception {
		ResGroupFragmentTest.fillCard(media);
		RecPhotoThumbNailActivity photos = openFromTheHub(
				ResGroupFragmentTest.openHub().get().getWindow().getDecorView());
		String screen = AppTestSupport.visibleText(photos.getWindow().getDecorView());
		// The newer date 2024/01/06 must be present and come before 2024/01/05.
		assertTrue(screen, screen.indexOf("2024/01/06") >= 0 && screen.indexOf("2024/01/06") < screen.indexOf("2024/01/05"));
		// The thumbnail is fetched from the photo's URL plus this query, and the image loader's
		// disk cache is keyed by that full string.
		String thumb = Const.hostString + "/CARDV/PHOTO/" + ResGroupFragmentTest.PHOTO1 + "?custom=1&cmd=4001";
		assertTrue(AppTestSupport.runUntil(5000, () -> ImageLoader.getInstance().getDiskCache().get(thumb).exists()));

		// Position 1 is the second photo in newest-first order, which the assertions below expect
		// to be PHOTO1, passed as imgPath with imgPos 1.
		RecPhotoViewActivity photo = tap(photos, 1);
		assertEquals(Const.hostString + "/CARDV/PHOTO/" + ResGroupFragmentTest.PHOTO1,
				photo.getIntent().getStringExtra("imgPath"));
		assertEquals(1, photo.getIntent().getIntExtra("imgPos", -1));
	}

	@Test
	public void withNoPhotosItShowsTheEmptyPage() throws Exception {
		RecPhotoThumbNailActivity photos = openFromTheHub(
				ResGroupFragmentTest.openHub().get().getWindow().getDecorView());
		// No fillCard here, so the camera has no photos and the empty view shows.
		assertEquals(View.VISIBLE, photos.findViewById(R.id.empty_view).getVisibility());
	}
}
