/* Stand-in for the FFmpeg transcoder's MainActivity, a native trimmer (not served by any registry); written from the app's calls. */
package com.leixiaohua1020.sffmpegandroidtranscoder;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the FFmpeg transcoder's MainActivity (a native trimmer): only the no-arg
 * constructor and trimVideo, which cuts without re-encoding using isoparser. The cut starts at
 * the sync sample (key frame) at or before the asked start, so the clip can be decoded from its
 * first frame, and lasts lengthSec from there.
 */
public class MainActivity {

	public MainActivity() {
	}

	/**
	 * Writes the part of the MP4/MOV file in that starts at startSec (moved back to a key frame)
	 * and lasts lengthSec seconds to the MP4 file out.
	 */
	public void trimVideo(String in, String out, int startSec, int lengthSec) throws IOException {
		FileInputStream input = new FileInputStream(in);
		FileChannel inChannel = input.getChannel();
		try {
			Movie movie = MovieCreator.build(inChannel);
			List<Track> tracks = movie.getTracks();
			movie.setTracks(new LinkedList<Track>());

			double start = startSec;
			for (Track track : tracks) {
				if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
					start = syncTimeAtOrBefore(track, start);
					break;
				}
			}
			double end = start + lengthSec;

			for (Track track : tracks) {
				long[] range = sampleRange(track, start, end);
				movie.addTrack(new CroppedTrack(track, range[0], range[1]));
			}

			IsoFile result = new DefaultMp4Builder().build(movie);
			FileOutputStream output = new FileOutputStream(out);
			FileChannel outChannel = output.getChannel();
			try {
				result.getBox(outChannel);
			} finally {
				outChannel.close();
				output.close();
			}
		} finally {
			inChannel.close();
			input.close();
		}
	}

	/** Start time (s) of the last sync sample starting at or before time; the first one if none does. */
	private static double syncTimeAtOrBefore(Track track, double time) {
		long[] syncSamples = track.getSyncSamples();
		double timescale = track.getTrackMetaData().getTimescale();
		double found = -1;
		long sample = 0;
		long ticks = 0;
		for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
			for (long j = 0; j < entry.getCount(); j++) {
				// Sync sample numbers count from 1.
				if (Arrays.binarySearch(syncSamples, sample + 1) >= 0) {
					double sampleTime = ticks / timescale;
					if (sampleTime > time) {
						return found >= 0 ? found : sampleTime;
					}
					found = sampleTime;
				}
				ticks += entry.getDelta();
				sample++;
			}
		}
		return found >= 0 ? found : time;
	}

	/**
	 * The samples [from, to) whose start times lie in [start, end): from is the first sample
	 * starting at or after start, to the first starting at or after end (or the sample count).
	 */
	private static long[] sampleRange(Track track, double start, double end) {
		double timescale = track.getTrackMetaData().getTimescale();
		// Half a microsecond absorbs rounding between this track's ticks and the seconds given.
		double epsilon = 0.0000005;
		long from = -1;
		long to = -1;
		long sample = 0;
		long ticks = 0;
		for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
			for (long j = 0; j < entry.getCount(); j++) {
				double sampleTime = ticks / timescale;
				if (from < 0 && sampleTime >= start - epsilon) {
					from = sample;
				}
				if (to < 0 && sampleTime >= end - epsilon) {
					to = sample;
				}
				ticks += entry.getDelta();
				sample++;
			}
		}
		if (from < 0) {
			from = sample;
		}
		if (to < 0) {
			to = sample;
		}
		return new long[] { from, to };
	}
}
