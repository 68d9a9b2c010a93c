package com.teltelix.sportdv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * An ImageView for one frame of a video: aysnBitmapFromVideo() reads the frame at the given
 * second with MediaMetadataRetriever off the UI thread and shows it. The frame is read once;
 * later calls do nothing.
 */
public class FrameImageView extends ImageView {

	private static final String TAG = "FrameImageView";

	private String videoPath;
	private int second;
	private boolean loadStarted;

	public FrameImageView(Context context) {
		super(context);
	}

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameImageView(Context context, String videoPath, int second) {
		super(context);
		this.videoPath = videoPath;
		this.second = second;
	}

	public void aysnBitmapFromVideo() {
		if (loadStarted || videoPath == null) {
			return;
		}
		loadStarted = true;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(videoPath);
					return retriever.getFrameAtTime(second * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				} catch (RuntimeException e) {
					Log.e(TAG, "frame " + second + " of " + videoPath + ": " + e.getMessage());
					return null;
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
						Log.e(TAG, "release: " + e.getMessage());
					}
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
