/* Stand-in for libVLC's LibVLC (not served by any registry); written from the app's calls. */
package org.videolan.libvlc;

import android.content.Context;

/**
 * Stand-in for libVLC's LibVLC: only the (Context) constructor and release(). No native library
 * is loaded; the instance is only what a Media is created with.
 */
public class LibVLC {

	/** Nothing is set up: there is no native library here. */
	public LibVLC(Context context) {
	}

	/** Nothing to free: there is no native library here. */
	public void release() {
	}
}
