/* Stand-in for the VLC app's VLCCallbackTask (not served by any registry); written from the app's calls. */
package org.videolan.vlc;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for the VLC app's VLCCallbackTask: an AsyncTask whose execute() runs run() on a
 * background thread.
 */
public abstract class VLCCallbackTask extends AsyncTask<Void, Void, Void> {

	/** The context is taken for the callers' form; nothing here uses it. */
	public VLCCallbackTask(Context context) {
	}

	/** The work done off the main thread. */
	public abstract void run();

	@Override
	protected Void doInBackground(Void... params) {
		run();
		return null;
	}
}
