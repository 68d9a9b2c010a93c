/*
 * Runs DownloadFileService and DownloadFile against a local camera that serves a temporary folder,
 * and follows them through the progress values their callbacks report. The first test checks that
 * a file the camera lacks ends the service's download with 200 and leaves bDownComplete set. A
 * second download must then finish with 150 and the full size on disk. The second test pauses a
 * slowed download and checks that no progress arrives until it resumes. Each test starts its own
 * camera, and tearDown stops it.
 */
package com.teltelix.sportdv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.fragment.ResGroupFragmentTest;
import com.teltelix.sportdv.utils.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

	private CameraStandIn camera;

	@After
	public void tearDown() {
		camera.stop();
	}

	@Test
	public void aFileTheCameraRefusesEndsTheDownloadSoTheNextOneRuns() throws Exception {
		File media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
		ResGroupFragmentTest.put(media, "MOVIE/" + ResGroupFragmentTest.REAR, 6000);
		// A copy-on-write list, because the callbacks add to it while the test thread reads it.
		final List<Integer> reports = new CopyOnWriteArrayList<Integer>();
		Robolectric.setupService(DownloadFileService.class)
				.addDownloadCallBack((video, progress) -> reports.add(progress));

		DownloadFileService.addAndStart(Const.hostString + "/CARDV/MOVIE/GONE.MOV", "GONE.MOV", 0);
		assertTrue("a 404 ends it", AppTestSupport.runUntil(5000, () -> reports.contains(200)));
		assertTrue(DownloadFileService.bDownComplete);
		// Nothing may be left at VIDEO_PATH for the refused file.
		assertEquals(false, new File(Const.VIDEO_PATH + "GONE.MOV").exists());

		String rear = ResGroupFragmentTest.REAR;
		DownloadFileService.addAndStart(Const.hostString + "/CARDV/MOVIE/" + rear, rear, 0);
		assertTrue(AppTestSupport.runUntil(5000, () -> reports.contains(150)));
		assertEquals(6000, new File(Const.VIDEO_PATH + rear).length());
	}

	@Test
	public void aPausedDownloadReadsNothingUntilItResumes() throws Exception {
		File media = AppTestSupport.tempDir();
		camera = AppTestSupport.startCamera(media);
		String rear = ResGroupFragmentTest.REAR;
		ResGroupFragmentTest.put(media, "MOVIE/" + rear, 300000);
		// Slows the camera's transfer so the 300000-byte file cannot finish before the pause.
		camera.setFileRate(100000);
		final List<Integer> reports = new CopyOnWriteArrayList<Integer>();
		DownloadFile download = new DownloadFile(Const.hostString + "/CARDV/MOVIE/" + rear, rear, reports::add);
		download.start();
		assertTrue(AppTestSupport.runUntil(5000, () -> !reports.isEmpty()));
		download.pauseReadData();
		// The first sleep lets a report already in flight arrive before counting; the following
		// 1.5 s must then add none.
		Thread.sleep(300);
		int paused = reports.size();
		Thread.sleep(1500);
		assertEquals(paused, reports.size());
		download.resumeReadData();
		assertTrue(AppTestSupport.runUntil(10000, () -> reports.contains(150)));
		assertEquals(300000, new File(Const.VIDEO_PATH + rear).length());
	}
}
