/*
 * Cuts a clip out of a video in an AsyncTask and reports the outcome to a TrimmVideoCallBack.
 * onPreExecute shows an indeterminate progress dialog on the UI thread. doInBackground runs
 * trimVideoByFFmpeg, which passes the source path, output path, start and length to
 * MainActivity.trimVideo. onPostExecute dismisses the dialog and calls the callback. Output is a
 * .MOV file in Const.CLIP_PATH, named from outPutNameString or, if that is unset, from the query
 * part of mediaPath. The mp4parser-based trimVideo crops each track by sample times and moves the
 * start to a sync sample.
 */
package com.teltelix.sportdv.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.leixiaohua1020.sffmpegandroidtranscoder.MainActivity;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TrimmVideo extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "TrimmVideo";
	private Context context;

	private TrimmVideoCallBack callBackTrimmVideo;
	private MainActivity newVideoTrimmer;
	private String mediaPath;
	private double startTime;
	private double endTime;
	private int length;
	private ProgressDialog progressDialog;
	private boolean trimmed;
	private String outPutNameString;
	// 当前视频的文件名字

	public String getOutPutNameString() {
		return outPutNameString;
	}

	/**
	 * Must be set before execute(), since the background step reads it to name the output file.
	 */
	public void setOutPutNameString(String outPutNameString) {
		this.outPutNameString = outPutNameString;
	}

	// 回调接口

	public TrimmVideoCallBack getCallBackTrimmVideo() {
		return callBackTrimmVideo;
	}

	/**
	 * Read in onPostExecute; if it is still null, no result is reported.
	 */
	public void setCallBackTrimmVideo(TrimmVideoCallBack callBackTrimmVideo) {
		this.callBackTrimmVideo = callBackTrimmVideo;
	}

	/**
	 * Whole-number times are stored as doubles; length is endTime - startTime, e.g. 5 and 20 give
	 * 15.
	 */
	public TrimmVideo(Context context, String mediaPath, int startTime,
			int endTime) {
		super();
		this.mediaPath = mediaPath;
		this.startTime = startTime;
		this.endTime = endTime;
		this.length = endTime - startTime;
		this.context = context;
		// A plain instance, used only for its trimVideo method.
		this.newVideoTrimmer = new MainActivity();
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(
				context,
				CarDvApplication.instance.getResources().getString(
						R.string.wait_along),
				CarDvApplication.instance.getResources().getString(
						R.string.is_clip), true);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		trimVideoByFFmpeg();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after the background step, so the dialog is dismissed before the
		// callback fires.
		this.progressDialog.dismiss();
		if (callBackTrimmVideo != null) {
			// The status is 1 once the trimmer has written the clip, 0 when it threw.
			callBackTrimmVideo.trimmCallBack(trimmed ? 1 : 0);
		}
		super.onPostExecute(result);
	}

	// 通过ffmpeg剪辑视频
	private void trimVideoByFFmpeg() {

		String outString = "";

		if (outPutNameString != null) {
			outString = outPutNameString;
		} else {
			Uri uri = Uri.parse(mediaPath);
			// Without a set name, the URI query becomes the file name, e.g. mediaPath
			// "a.mov?clip1" gives clip1.MOV; with no query, getQuery returns null and the name
			// becomes "null".
			outString = uri.getQuery();
		}

		File storagePath = new File(Const.CLIP_PATH);
		storagePath.mkdirs();

		// The name is appended directly to CLIP_PATH, with no separator added.
		String outPutPath = Const.CLIP_PATH + outString + ".MOV";
		long begainSecond = System.currentTimeMillis();
		try {
			Log.i(TAG, "startTime = " + startTime + "end time = " + endTime);
			newVideoTrimmer.trimVideo(mediaPath, outPutPath, (int)startTime, length);
			trimmed = true;
			long endSecond = System.currentTimeMillis();
			String duraing = "" + (endSecond - begainSecond);
			Log.i(TAG, "duration = " + duraing);
		} catch (Exception e) {

		}
	}

	@SuppressLint("NewApi")
	private void trimVideo() {

		try {
			File file = new File(mediaPath);

			// 以Stream的形式进行MP4地址读取
			// Movie's trimm
			FileInputStream fis = new FileInputStream(file);
			FileChannel in = fis.getChannel();
			// The whole container is read from the channel; its tracks are then cleared and
			// re-added below in cropped form.
			Movie movie = MovieCreator.build(in);

			// 通过一系列的算法，获取开始和结束的帧索引
			List<Track> tracks = movie.getTracks();
			movie.setTracks(new LinkedList<Track>());
			boolean timeCorrected = false;

			// Only the first track with sync samples moves startTime, and every track then uses
			// that time; endTime is never adjusted.
			for (Track track : tracks) {
				if (track.getSyncSamples() != null
						&& track.getSyncSamples().length > 0 && !timeCorrected) {
					// Here we try to find a track that has sync samples.
					// Since we can only start decoding at such a sample we
					// SHOULD make sure that the start of the new fragment
					// is exactly such a frame
					startTime = correctTimeToNextSyncSample(track, startTime);
					timeCorrected = true;
				}
			}
			for (Track track : tracks) {
				long currentSample = 0;
				double currentTime = 0;
				long startSample = -1;
				long endSample = -1;

				// Walks samples in decoding order, adding delta/timescale seconds per sample; e.g.
				// timescale 1000, delta 500, start 2, end 4 gives startSample 4 (at 2.0 s) and
				// endSample 8 (at 4.0 s), and break then leaves only the inner loop.
				for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {

					TimeToSampleBox.Entry entry = track
							.getDecodingTimeEntries().get(i);
					for (int j = 0; j < entry.getCount(); j++) {
						// entry.getDelta() is the amount of time the current
						// sample covers.

						if (currentTime <= startTime) {
							// current sample is still before the new starttime
							startSample = currentSample;
						} else if (currentTime <= endTime) {
							// current sample is after the new start time and
							// still
							// before the new endtime
							endSample = currentSample;
						} else {
							// current sample is after the end of the
							// cropped video
							break;
						}
						currentTime += (double) entry.getDelta()
								/ (double) track.getTrackMetaData()
										.getTimescale();
						currentSample++;
					}
				}

				// endSample stays -1 when no sample time falls after startTime and at or before
				// endTime.
				movie.addTrack(new CroppedTrack(track, startSample, endSample));
			}

			@SuppressWarnings("resource")
			IsoFile out = new DefaultMp4Builder().build(movie);

			// 设置存储路径
			File storagePath = new File(Const.CLIP_PATH);
			storagePath.mkdirs();

			String outString = "";

			if (outPutNameString != null) {
				outString = outPutNameString;
			} else {
				Uri uri = Uri.parse(mediaPath);
				outString = uri.getQuery();
			}

			File myMovie = new File(storagePath, outString + ".MOV");
			FileOutputStream fos = new FileOutputStream(myMovie);
			FileChannel fc = fos.getChannel();
			out.getBox(fc);
			// 关闭文件
			fc.close();
			fos.close();
			fis.close();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private double correctTimeToNextSyncSample(Track track, double cutHere) {
		// Records each sync sample's start time in seconds, then returns the first one strictly
		// after cutHere, or else the last one; sync sample numbers are 1-based, hence
		// currentSample + 1, and binarySearch needs them ascending. E.g. sync times 0, 2, 4 with
		// cutHere 2 give 4, and with cutHere 5 also give 4.
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getDecodingTimeEntries().size(); i++) {

			TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
			for (int j = 0; j < entry.getCount(); j++) {
				// 如果当前的帧索引，存在于数组列表中，则记录时间
				if (Arrays.binarySearch(track.getSyncSamples(),
						currentSample + 1) >= 0) {
					timeOfSyncSamples[Arrays.binarySearch(
							track.getSyncSamples(), currentSample + 1)] = currentTime;
				}
				currentTime += (double) entry.getDelta()
						/ (double) track.getTrackMetaData().getTimescale();
				currentSample++;
			}

		}

		for (double time : timeOfSyncSamples) {
			if (time > cutHere) {
				return time;
			}
		}
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}

	/**
	 * Called on the UI thread from onPostExecute.
	 */
	public interface TrimmVideoCallBack {
		void trimmCallBack(int trimmStatus);
	}

}
