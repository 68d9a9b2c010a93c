/*
 * Tests LocalPhotoViewActivity on one camera-named photo. Deleting removes the file, finishes with
 * result code 1 and the photo's name, and broadcasts pictureChange. Share, with no camera
 * connection to leave, hands the file to the system chooser. Deleting a photo that does not exist
 * shows delete_failed and keeps the screen open.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalPhotoViewActivityTest {

	private static final String NAME = "2017_0512_093015_001.JPG";

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
	}

	private static LocalPhotoViewActivity view(String path) throws Exception {
		LocalPhotoViewActivity viewer = (LocalPhotoViewActivity) AppTestSupport.open(
				new Intent(AppTestSupport.app(), LocalPhotoViewActivity.class).putExtra(LocalPhotoViewActivity.PHOTO_PATH, path));
		// Gives the viewer 100 ms to load the photo before the test presses its buttons.
		AppTestSupport.run(100);
		return viewer;
	}

	@Test
	public void deletesThePhotoAndTellsTheAlbumAndTheCaller() throws Exception {
		File photo = LocalPhotoThumbNailActivityTest.photo(NAME);
		LocalPhotoViewActivity viewer = view(photo.getPath());
		viewer.findViewById(R.id.local_imgdel).performClick();
		// Deletion happens only after the confirm dialog's positive button.
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_positive).performClick();

		assertFalse(photo.exists());
		assertTrue(viewer.isFinishing());
		assertEquals(1, shadowOf(viewer).getResultCode());
		assertEquals(NAME, shadowOf(viewer).getResultIntent().getStringExtra(LocalPhotoViewActivity.PHOTO_NAME));
		// The first broadcast sent is pictureChange, with the extra of the same name set to true.
		Intent change = shadowOf(AppTestSupport.app()).getBroadcastIntents().get(0);
		assertEquals("pictureChange", change.getAction());
		assertTrue(change.getBooleanExtra("pictureChange", false));
	}

	@Test
	public void withNoCameraToLeaveShareHandsThePhotoToTheShareSheet() throws Exception {
		File photo = LocalPhotoThumbNailActivityTest.photo(NAME);
		LocalPhotoViewActivity viewer = view(photo.getPath());
		// No camera is started, so share goes straight to the system chooser.
		viewer.findViewById(R.id.local_shared).performClick();
		AppTestSupport.run(100);

		Intent chooser = AppTestSupport.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aPhotoThatIsGoneIsNotReportedDeleted() throws Exception {
		// No photo is written at this path, so the delete has nothing to remove.
		LocalPhotoViewActivity viewer = view(Const.ALBUM_PATH + NAME);
		viewer.findViewById(R.id.local_imgdel).performClick();
		AppTestSupport.latestDialog().findViewById(R.id.view_dialog_positive).performClick();
		assertEquals(viewer.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(viewer.isFinishing());
	}
}
