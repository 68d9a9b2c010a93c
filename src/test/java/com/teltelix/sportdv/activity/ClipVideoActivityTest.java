package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.videolan.vlc.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClipVideoActivityTest {

	@Before
	public void setUp() {
		AppTestSupport.grantPermissions();
	}

	/** A copy of the 4-second test video at path, whose length Android's retriever reports. */
	static File video(String path) throws Exception {
		File file = LocalVideoThumbNailActivityTest.copyVideo(path);
		// Registers a 4000 ms duration for this path with Robolectric's retriever shadow; the 0:04
		// the clip screen shows comes from this value.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		return file;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static DV_VidoPlayerActivity player(String location) throws Exception {
		return (DV_VidoPlayerActivity) AppTestSupport.open(
				new Intent(AppTestSupport.app(), DV_VidoPlayerActivity.class).putExtra("itemLocation", location));
	}

	static void drag(View view, float dx) {
		// Sends down at (5, 5), then a move and an up at 5 + dx, 50 ms apart, in the view's own
		// coordinates; dx = -60 drags the cursor 60 pixels to the left.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5 + dx, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5 + dx, 5, 0));
	}

	/** The clip screen as the player's clip button opens it on the local file source. */
	private static ClipVideoActivity clipScreen(File source) throws Exception {
		DV_VidoPlayerActivity player = player("file://" + source.getPath());
		assertEquals(View.VISIBLE, player.findViewById(R.id.clip_ll).getVisibility());
		player.findViewById(R.id.clip_btn).performClick();
		// Pressing the clip button finishes the player, which is why the clip screen has to be
		// followed from the started intent.
		assertTrue(player.isFinishing());

		ClipVideoActivity clip = AppTestSupport.follow(ClipVideoActivity.class, 5000);
		assertNotNull(clip);
		// Gives the clip screen 300 ms to fill its duration and time labels before the caller
		// reads them.
		AppTestSupport.run(300);
		return clip;
	}

	@Test
	public void thePlayerOnALocalFileCutsTheChosenSpanIntoAClipAndPlaysIt() throws Exception {
		ClipVideoActivity clip = clipScreen(video(Const.VIDEO_PATH + LocalVideoThumbNailActivityTest.VIDEO));
		String prefix = clip.getString(R.string.clip_duration);
		assertEquals(prefix + "0:04", text(clip, R.id.clip_duration));
		// The times come from the name: 2017-05-12 09:30:15, shown a millisecond earlier.
		assertTrue(text(clip, R.id.select_time_view).endsWith("2017/05/12 09:30:14"));
		// The bottom timeline lists one label per second, starting from the same shown start time.
		assertTrue(AppTestSupport.visibleText(clip.findViewById(R.id.textview_bottom)).startsWith("09:30:14\n09:30:15\n"));

		drag(clip.findViewById(R.id.right_cursor_button), -60);
		AppTestSupport.run(100);
		// Strips the label prefix so only the time is compared, both here and against the cut
		// file.
		String shown = text(clip, R.id.clip_duration).substring(prefix.length());
		// Unless the drag changed the span, the later length check would not prove that the cursor
		// is used.
		assertTrue(shown, !shown.equals("0:04"));
		clip.findViewById(R.id.store_clip_btn).performClick();

		DV_VidoPlayerActivity clipPlayer = AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000);
		assertNotNull(clipPlayer);
		String location = clipPlayer.getIntent().getStringExtra("itemLocation");
		// The clip's name starts with the source's date and minute, 2017_0512_0930.
		assertTrue(location, location.startsWith("file://" + Const.CLIP_PATH + "2017_0512_0930"));
		IsoFile cut = new IsoFile(new File(location.substring("file://".length())));
		MovieHeaderBox header = cut.getMovieBox().getMovieHeaderBox();
		// The MP4 header gives the length in timescale units, so duration * 1000 / timescale is
		// milliseconds; for example 3000 units at timescale 1000 give 3000 ms, and the formatted
		// value must match the label the screen showed.
		assertEquals(shown, Util.millisToString(header.getDuration() * 1000 / header.getTimescale()));
		cut.close();
	}

	@Test
	public void aNameWithoutADateOpensTheClipScreenAndCutsADatedClip() throws Exception {
		ClipVideoActivity clip = clipScreen(video(Const.VIDEO_PATH + "MOVI0001.MP4"));
		assertEquals(clip.getString(R.string.clip_duration) + "0:04", text(clip, R.id.clip_duration));
		drag(clip.findViewById(R.id.right_cursor_button), -60);
		AppTestSupport.run(100);
		clip.findViewById(R.id.store_clip_btn).performClick();

		DV_VidoPlayerActivity clipPlayer = AppTestSupport.follow(DV_VidoPlayerActivity.class, 10000);
		assertNotNull(clipPlayer);
		String location = clipPlayer.getIntent().getStringExtra("itemLocation");
		// Even with no date in the source name, the clip is named in the dated pattern of four,
		// four and six digits, then more digits and .MOV.
		assertTrue(location, location.matches("file://" + Const.CLIP_PATH + "\\d{4}_\\d{4}_\\d{6}_\\d+\\.MOV"));
		assertTrue(new File(location.substring("file://".length())).exists());
	}

	@Test
	public void aCutThatFailsLeavesTheClipScreenOpenAndPlaysNothing() throws Exception {
		// A download cut short: the header is whole, most of the frames are missing.
		File source = video(Const.VIDEO_PATH + LocalVideoThumbNailActivityTest.VIDEO);
		byte[] bytes = Files.readAllBytes(source.toPath());
		// Dropping the last 600 bytes keeps the header whole but leaves frames the cut cannot
		// read.
		Files.write(source.toPath(), Arrays.copyOf(bytes, bytes.length - 600));
		ClipVideoActivity clip = clipScreen(source);
		drag(clip.findViewById(R.id.right_cursor_button), -60);
		AppTestSupport.run(100);
		clip.findViewById(R.id.store_clip_btn).performClick();

		// After 3 s no player has been started and the clip screen is still open, so a failed cut
		// neither plays nor closes.
		AppTestSupport.run(3000);
		assertNull(AppTestSupport.nextStarted());
		assertFalse(clip.isFinishing());
	}

	@Test
	public void thePlayerOnTheCameraStreamOffersNoClip() throws Exception {
		DV_VidoPlayerActivity player = player("rtsp://" + Const.CAMERA_HOST + ":554/xxx.mov");
		assertEquals(View.GONE, player.findViewById(R.id.clip_ll).getVisibility());
	}

	@Test
	public void readsAKpNameFromItsFifthCharacterAndBackReopensThePlayerOnTheFile() throws Exception {
		// For a name beginning with KP, the date is read from its fifth character on; 10:15:00
		// shows as 10:14:59.
		File source = video(Const.VIDEO_PATH + "KP0_20170513_101500.MOV");
		ClipVideoActivity clip = (ClipVideoActivity) AppTestSupport.open(
				new Intent(AppTestSupport.app(), ClipVideoActivity.class).putExtra("filePath", "file://" + source.getPath()));
		assertTrue(text(clip, R.id.select_time_view).endsWith("2017/05/13 10:14:59"));

		clip.findViewById(R.id.btn_back).performClick();
		assertTrue(clip.isFinishing());
		Intent play = AppTestSupport.nextStarted();
		assertEquals(DV_VidoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("file://" + source.getPath(), play.getStringExtra("itemLocation"));
	}
}
