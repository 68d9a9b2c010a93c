package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.fragment.ResGroupFragmentTest;
import com.teltelix.sportdv.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LockVideoActivityTest {

	private static final String LOCKED = ResGroupFragmentTest.LOCKED;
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

	private LockVideoActivity openFromTheHub() throws Exception {
		ResGroupFragmentTest.openHub().get().findViewById(R.id.lock_button).performClick();
		return AppTestSupport.follow(LockVideoActivity.class, 2000);
	}

	@Test
	public void listsPlaysAndDownloadsTheLockedVideos() throws Exception {
		ResGroupFragmentTest.fillCard(media);
		camera.setFileRate(100000);
		LockVideoActivity lock = openFromTheHub();
		View root = lock.getWindow().getDecorView();
		AppTestSupport.run(300);
		final View cell = ResGroupFragmentTest.cell(root, LOCKED);
		assertEquals("2024/01/04", ResGroupFragmentTest.text(cell, R.id.iv_date));
		assertEquals(null, ResGroupFragmentTest.cell(root, ResGroupFragmentTest.HD));

		DV_VidoPlayerActivity player = ResGroupFragmentTest.tapToPlay(root, LOCKED);
		assertEquals(Const.hostString + "/CARDV/EVENT/" + LOCKED, player.getIntent().getStringExtra("itemLocation"));
		final String local = Const.VIDEO_PATH + LOCKED;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(2000, 0));
		player.findViewById(R.id.download_btn).performClick();
		player.finish();
		assertTrue(AppTestSupport.runUntil(3000,
				() -> cell.findViewById(R.id.video_download).getVisibility() == View.VISIBLE));
		assertTrue(AppTestSupport.runUntil(10000,
				() -> ((Video) cell.findViewById(R.id.grid_item).getTag()).getProgress() == 150));
		assertEquals(200000, new File(local).length());
		ShadowContentResolver resolver = shadowOf(lock.getContentResolver());
		assertTrue(AppTestSupport.runUntil(5000, () -> !resolver.getInsertStatements().isEmpty()));
		assertEquals(local, resolver.getInsertStatements().get(0).getContentValues().getAsString("_data"));
	}

	@Test
	public void withNoLockedVideosItShowsTheEmptyPage() throws Exception {
		LockVideoActivity lock = openFromTheHub();
		assertEquals(View.VISIBLE, lock.findViewById(R.id.empty_view).getVisibility());
	}
}
