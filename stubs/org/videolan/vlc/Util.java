/* Stand-in for the VLC app's Util (not served by any registry); written from the app's calls. */
package org.videolan.vlc;

import java.util.Locale;

/**
 * Stand-in for the VLC app's Util: only millisToString, which formats a duration as "h:mm:ss"
 * from one hour up and as "m:ss" below (e.g. 2000 gives "0:02", 754000 gives "12:34").
 */
public class Util {

	private Util() {
	}

	public static String millisToString(long millis) {
		long totalSeconds = millis / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds / 60) % 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
