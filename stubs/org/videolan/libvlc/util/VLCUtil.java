/* Stand-in for libVLC's VLCUtil (not served by any registry); written from the app's calls. */
package org.videolan.libvlc.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.videolan.libvlc.Media;

import java.nio.ByteBuffer;

/**
 * Stand-in for libVLC's VLCUtil: only getThumbnail, which takes a frame from Android's
 * MediaMetadataRetriever instead of a native decoder.
 */
public class VLCUtil {

	private VLCUtil() {
	}

	/**
	 * The media's frame scaled to width x height, as ARGB_8888 pixels (width * height * 4 bytes,
	 * in the order Bitmap.copyPixelsFromBuffer reads them), or null when no frame is given.
	 */
	public static byte[] getThumbnail(Media media, int width, int height) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(media.getPath());
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				return null;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
			if (scaled.getConfig() != Bitmap.Config.ARGB_8888) {
				scaled = scaled.copy(Bitmap.Config.ARGB_8888, false);
			}
			ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
			scaled.copyPixelsToBuffer(pixels);
			return pixels.array();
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
