/* Stand-in for the VLC app's Thumbnailer (not served by any registry); written from the app's calls. */
package org.videolan.vlc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.Display;

import com.teltelix.sportdv.activity.LocalVideoThumbNailActivity;
import com.teltelix.sportdv.entity.LocalVideo;

import java.util.LinkedList;

/**
 * Stand-in for the VLC app's Thumbnailer: a worker thread that takes queued local videos one by
 * one, gets a frame of each from Android's MediaMetadataRetriever, scales it to 120 x 75 dp of
 * the given display, stores it in the video's bitmap and hands the video to the activity's
 * setItemToUpdate. A video with no frame is skipped. start() runs the thread, stop() ends it
 * (queued jobs stay for the next start), clearJobs() empties the queue.
 */
public class Thumbnailer implements Runnable {

	private final int width;
	private final int height;
	private final LinkedList<LocalVideo> jobs = new LinkedList<LocalVideo>();
	private Thread thread;
	private LocalVideoThumbNailActivity activity;

	public Thumbnailer(Context context, Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		width = (int) (120 * metrics.density);
		height = (int) (75 * metrics.density);
	}

	public synchronized void start(LocalVideoThumbNailActivity activity) {
		this.activity = activity;
		if (thread == null) {
			thread = new Thread(this, "Thumbnailer");
			thread.start();
		}
	}

	public synchronized void stop() {
		activity = null;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		notifyAll();
	}

	public synchronized void clearJobs() {
		jobs.clear();
	}

	public synchronized void addJob(LocalVideo item) {
		jobs.add(item);
		notifyAll();
	}

	@Override
	public void run() {
		Thread self = Thread.currentThread();
		while (true) {
			LocalVideo item;
			synchronized (this) {
				try {
					while (thread == self && jobs.isEmpty()) {
						wait();
					}
				} catch (InterruptedException e) {
					return;
				}
				if (thread != self) {
					return;
				}
				item = jobs.removeFirst();
			}
			Bitmap frame = frameOf(item.getFpath());
			if (frame == null) {
				continue;
			}
			item.setBitmap(frame);
			LocalVideoThumbNailActivity target;
			synchronized (this) {
				if (thread != self) {
					return;
				}
				target = activity;
			}
			if (target != null) {
				target.setItemToUpdate(item);
			}
		}
	}

	/** The retriever's frame scaled to the thumbnail size, or null when it gives none. */
	private Bitmap frameOf(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				return null;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
			if (scaled != frame) {
				frame.recycle();
			}
			return scaled;
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing left to free
			}
		}
	}
}
