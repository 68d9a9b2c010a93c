/* Stand-in for libVLC's Media (not served by any registry); written from the app's calls. */
package org.videolan.libvlc;

/**
 * Stand-in for libVLC's Media: a media item named by a local file path, for VLCUtil.getThumbnail.
 */
public class Media {

	private final String path;

	public Media(LibVLC libVLC, String path) {
		this.path = path;
	}

	/** The path the media was created with (read by VLCUtil). */
	public String getPath() {
		return path;
	}

	/** Nothing to free: there is no native media here. */
	public void release() {
	}
}
