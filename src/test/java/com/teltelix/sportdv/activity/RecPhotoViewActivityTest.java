/*
 * Tests the single-photo page, reached by way of the hub and then the photo grid on a card filled
 * by fillCard. setUp keeps the hub's controller and the grid, so that results can be carried back
 * by hand with back and the hub's counters read with hubText. One test saves the newest photo to
 * the album and watches the hub's album count; the other deletes it on the camera and checks that
 * the grid and the hub's photo count drop it.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.fragment.ResGroupFragmentTest;
import com.teltelix.sportdv.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class RecPhotoViewActivityTest {

	private CameraStandIn camera;
	private File media;
	private ActivityController<MainSlidingActivity> hub;
	private RecPhotoThumbNailActivity photos;

	@Before
	public void setUp() throws Exception {
		media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
		ResGroupFragmentTest.fillCard(media);
		hub = ResGroupFragmentTest.openHub();
		photos = RecPhotoThumbNailActivityTest.openFromTheHub(hub.get().getWindow().getDecorView());
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	/**
	 * Reads a counter text from the hub kept in setUp.
	 */
	private String hubText(int id) {
		return ((TextView) hub.get().findViewById(id)).getText().toString();
	}

	/** Hands the result of a screen that has finished back to the one that started it. */
	private static void back(Activity from, Activity to) {
		// Robolectric does not deliver the result by itself, so the sender must already be
		// finishing before its result code and intent are handed to the receiver.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void savesThePhotoToTheAlbum() throws Exception {
		// Position 0 is the newest photo, PHOTO2, dated 2024/01/06.
		final RecPhotoViewActivity photo = RecPhotoThumbNailActivityTest.tap(photos, 0);
		final ImageView image = (ImageView) photo.findViewById(R.id.chakantu);
		// The photo is 64 pixels wide, so a 64-wide bitmap means the full picture has loaded.
		assertTrue("the photo shows", AppTestSupport.runUntil(5000, () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64));

		photo.findViewById(R.id.iv_imgdown).performClick();
		final File saved = new File(Const.ALBUM_PATH + ResGroupFragmentTest.PHOTO2);
		// Success means the album copy exists and is not empty.
		assertTrue(AppTestSupport.runUntil(5000, () -> saved.length() > 0));
		// The album card's count text must start with 1, the single saved photo.
		assertTrue("the album card counts it", AppTestSupport.runUntil(2000,
				() -> hubText(R.id.collect_size).startsWith("1")));
	}

	@Test
	public void deletesThePhotoOnTheCameraAndTheListsDropIt() throws Exception {
		RecPhotoViewActivity photo = RecPhotoThumbNailActivityTest.tap(photos, 0);
		photo.findViewById(R.id.iv_imgdel).performClick();
		ResGroupFragmentTest.answer(photo.getString(R.string.conform));
		// Deleting finishes the photo page once the camera has removed the file.
		assertTrue(AppTestSupport.runUntil(5000, photo::isFinishing));
		assertFalse(new File(media, "PHOTO/" + ResGroupFragmentTest.PHOTO2).exists());

		back(photo, photos);
		AppTestSupport.run(300);
		View grid = photos.findViewById(R.id.photo_cnt);
		// After the result reaches the grid and it reloads, the deleted photo's date 2024/01/06 is
		// gone.
		assertFalse(AppTestSupport.visibleText(grid).contains("2024/01/06"));
		photos.findViewById(R.id.btn_back).performClick();
		back(photos, hub.get());
		// The grid's back button returns its result to the hub, whose photo count drops to 1.
		assertEquals("1" + photo.getString(R.string.photo_unit), hubText(R.id.photo_count));
	}
}
