/* Stand-in for the VLC app's AudioServiceController (not served by any registry); written from the app's calls. */
package org.videolan.vlc;

import android.content.Context;

/**
 * Stand-in for the VLC app's AudioServiceController. No playback service runs here (the
 * project's own player page plays video), so binding connects to nothing; the controller keeps
 * only the location last loaded, which stop() clears.
 */
public class AudioServiceController {

	private static AudioServiceController instance;

	private String location;

	private AudioServiceController() {
	}

	public static synchronized AudioServiceController getInstance() {
		if (instance == null) {
			instance = new AudioServiceController();
		}
		return instance;
	}

	/** There is no service to bind to. */
	public void bindAudioService(Context context) {
	}

	/** There is no service to unbind from. */
	public void unbindAudioService(Context context) {
	}

	/** Takes location as the current media; nothing is decoded or played. */
	public synchronized void load(String location, boolean noVideo) {
		this.location = location;
	}

	/** Drops the current media. */
	public synchronized void stop() {
		this.location = null;
	}
}
