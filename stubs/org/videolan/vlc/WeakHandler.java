/* Stand-in for the VLC app's WeakHandler (not served by any registry); written from the app's calls. */
package org.videolan.vlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the VLC app's WeakHandler: a Handler (on the creating thread's looper) that holds
 * its owner weakly; getOwner() is null once the owner has been collected.
 */
public class WeakHandler<T> extends Handler {

	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return owner.get();
	}
}
