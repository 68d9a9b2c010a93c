/*
 * Lets the user pick a span of a local video on a pixel time track and save it as a new clip.
 * onCreate reads the duration in seconds and a start time from the file name, then lays out the
 * track. The track has tick marks and five time labels, a drag button that previews the frame at
 * its second, and two sliders whose positions set leftSecond and rightSecond. Frame previews run
 * as FrameAsyncTask on AsyncTask's serial executor, sharing the retriever and the bitmap field,
 * and onDestroy queues the retriever's release behind them. A cover-flow strip holds one item per
 * second, and saving hands the span to TrimmVideo, then opens the player on the new clip when it
 * succeeds.
 */
package com.teltelix.sportdv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.Tools;
import com.teltelix.sportdv.utils.TrimmVideo;
import com.teltelix.sportdv.view.CoverFlow;
import com.teltelix.sportdv.view.FrameImageView;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.Util;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;

@SuppressLint("ResourceAsColor") public class ClipVideoActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ClipVideoActivity";
	private FrameAsyncTask frameAsyncTask;
	private Bitmap bitmap;
	/**
	 * Duration in whole seconds: the adapter's item count and the numerator of every
	 * pixel-to-second conversion.
	 */
	private int seconds;
	private MediaMetadataRetriever retriever;
	private ImageView replaceView;
	private SurfaceView surfaceView;
	private SurfaceHolder mSurfaceHolder;
	private int mVideoHeight;
	private int mVideoWidth;
	private Handler mHandler;
	private ImageView leftCursorImageview;
	private ImageView rightCursorImageview;
	private MyTouchListen touchListen;
	private ImageView leftCursorSlideView;
	private ImageView rightCursorSlideView;
	private Button dragbuButton;
	private RelativeLayout backgroundView;
	private RelativeLayout textviewbottomView;
	private ImageView bottomImageview;
	private TextView selectTimeView;
	private TextView begainTextview;
	private TextView endTextView;
	private TextView durationTextView;
	private ImageView topSingleView;
	private Button storeClipButton;
	private ImageView centerCursorView;
	private ImageAdapter coverImageAdapter;
	private CoverFlow coverFlow;
	/**
	 * Start second of the chosen span, set by the left slider; starts at 0.
	 */
	private int leftSecond;
	/**
	 * End second of the chosen span, set by the right slider; starts at seconds, so the whole
	 * video is selected at first.
	 */
	private int rightSecond;
	/**
	 * Wall-clock time of the video's first second, parsed from the file name; stays null when the
	 * name does not parse, and every time label then keeps its old text.
	 */
	private Date begainDate;
	private String fileString;
	private LibVLC mLibVLC;
	/**
	 * Tick spacing in dp; four spacings make the 60 dp unit that the track width is cut down to.
	 */
	private final int EveryJianGe = 15;
	/**
	 * Track pixels per second; the sliders are kept at least this far apart.
	 */
	private int minSpace;
	/**
	 * Result marker of FrameAsyncTask; onPostExecute checks that the result is this same object.
	 */
	private final String successString = "1";
	private float deviceMidu;
	/**
	 * Pixels left over when the track is cut to whole 60 dp units; half goes to each side.
	 */
	private int addtionalWidth;
	private TrimmVideo trimmVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CarDvApplication.UpdateLanguage(getResources());
		setContentView(R.layout.activity_clipvideo);
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.clip_title));
		String videoPath = this.getIntent().getStringExtra("filePath");
		File videoFile = new File(videoPath);
		Uri videoUri = Uri.parse(videoPath);
		fileString = videoUri.getPath();
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(fileString);
		String time = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// Whole seconds, truncated: 59,800 ms gives 59.
		seconds = Integer.valueOf(time) / 1000;
		rightSecond = seconds;
		// The file name is the last path segment.
		String[] paths = fileString.split("/");
		String vidioName = paths[paths.length - 1];
		// Read as the local video list reads it: a name with "KP" from its fifth character as
		// yyyyMMdd_HHmmss, any other (the camera's and the clips') from its start as
		// yyyy_MMdd_HHmmss. SimpleDateFormat.parse ignores trailing text, so
		// "2016_0512_093015_001.MOV" yields 2016-05-12 09:30:15.
		boolean kpName = vidioName.indexOf("KP") >= 0;
		String timeString = kpName ? vidioName.substring(4) : vidioName;
		SimpleDateFormat sdf = new SimpleDateFormat(kpName ? "yyyyMMdd_HHmmss" : "yyyy_MMdd_HHmmss");
		try {
			begainDate = sdf.parse(timeString);
			// Moves the start back one millisecond, so 09:30:15 becomes 09:30:14.999. At second
			// precision every label then reads one second before name time plus offset.
			if (begainDate != null) {
				Date newDate = new Date();
				newDate.setTime(begainDate.getTime() - 1);
				begainDate = newDate;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "video path= " + fileString + "and name =" + vidioName);
		mHandler = new Handler();
		replaceView = (ImageView) findViewById(R.id.frame_imageview);
		// Shows the first frame at once, before any drag.
		aysnGethumbnil(0);
		storeClipButton = (Button) findViewById(R.id.store_clip_btn);
		storeClipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clipVideo();
			}
		});
		durationTextView = (TextView) findViewById(R.id.clip_duration);
		durationTextView.setText(getResources().getString(
				R.string.clip_duration)
				+ "00:00");
		selectTimeView = (TextView) findViewById(R.id.select_time_view);
		showLocationText(0);
		begainTextview = (TextView) findViewById(R.id.begain_textview);
		endTextView = (TextView) findViewById(R.id.end_textview);
		begainTextview.setVisibility(View.INVISIBLE);
		endTextView.setVisibility(View.INVISIBLE);
		// Fills the labels for the initial full span, so the save button starts with the full-span
		// drawable.
		formatterText();
		bottomImageview = (ImageView) findViewById(R.id.bottom_imageview);
		surfaceView = (SurfaceView) findViewById(R.id.frame_surfaceview);
		mSurfaceHolder = surfaceView.getHolder();
		// The surface stays hidden; previews go to replaceView.
		surfaceView.setVisibility(View.GONE);
		leftCursorImageview = (ImageView) findViewById(R.id.left_cursor_imageview);
		rightCursorImageview = (ImageView) findViewById(R.id.right_cursor_imageview);
		touchListen = new MyTouchListen();
		leftCursorSlideView = (ImageView) findViewById(R.id.left_cursor_button);
		leftCursorSlideView.setOnTouchListener(touchListen);
		rightCursorSlideView = (ImageView) findViewById(R.id.right_cursor_button);
		rightCursorSlideView.setOnTouchListener(touchListen);
		centerCursorView = (ImageView) findViewById(R.id.center_cursor_view);
		topSingleView = (ImageView) findViewById(R.id.top_single_view);
		dragbuButton = (Button) findViewById(R.id.drag_button);
		dragbuButton.setOnTouchListener(touchListen);

		backgroundView = (RelativeLayout) findViewById(R.id.background_view);
		textviewbottomView = (RelativeLayout) findViewById(R.id.textview_bottom);
		deviceMidu = Tools.getOutMetrice().density;

		int screenWidth = Tools.getScreenWidth();
		// Example at 1080 px and density 3: 1080 - 126 = 954, and 954 % 180 = 54, so
		// addtionalWidth is 54 and marginLeft is 63 + 27 = 90, leaving a 900 px track.
		float moreWidth = screenWidth - 42 * deviceMidu;
		addtionalWidth = (int) (moreWidth % (15 * deviceMidu * 4));
		int marginLeft = (int) (21 * deviceMidu + addtionalWidth / 2);
		int screenWidth1 = Tools.getScreenWidth();
		// Pixels per second of the track: 900 px over a 60 s video gives 15.
		minSpace = (screenWidth1 - marginLeft * 2) * 1 / seconds;
		RelativeLayout.LayoutParams backLayoutParams = (RelativeLayout.LayoutParams) backgroundView
				.getLayoutParams();
		backLayoutParams.leftMargin = marginLeft;
		backLayoutParams.rightMargin = marginLeft;
		backgroundView.setLayoutParams(backLayoutParams);
		// Needs deviceMidu and addtionalWidth to be set first.
		addSubView();

		RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomImageview
				.getLayoutParams();

		bottomLayoutParams.leftMargin = marginLeft;
		bottomImageview.setLayoutParams(bottomLayoutParams);
		RelativeLayout.LayoutParams dragLayoutParams = (RelativeLayout.LayoutParams) dragbuButton
				.getLayoutParams();
		// The drag button's left edge starts at the same inset that changeFrame uses as its lower
		// bound.
		dragLayoutParams.leftMargin = addtionalWidth / 2;
		dragbuButton.setLayoutParams(dragLayoutParams);

		RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textviewbottomView
				.getLayoutParams();
		textLayoutParams.leftMargin = marginLeft;
		textLayoutParams.rightMargin = marginLeft;
		textviewbottomView.setLayoutParams(textLayoutParams);

		RelativeLayout.LayoutParams leftImageParams = (RelativeLayout.LayoutParams) leftCursorImageview
				.getLayoutParams();
		leftImageParams.leftMargin = marginLeft;
		leftCursorImageview.setLayoutParams(leftImageParams);

		RelativeLayout.LayoutParams leftSlideParams = (RelativeLayout.LayoutParams) leftCursorSlideView
				.getLayoutParams();
		// The slider starts 9 dp outside the track edge; once it moves, changeLeftAndRight places
		// its arrow from this margin.
		leftSlideParams.leftMargin = (int) (12 * deviceMidu + addtionalWidth / 2);
		leftCursorSlideView.setLayoutParams(leftSlideParams);

		RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) centerCursorView
				.getLayoutParams();
		centerParams.leftMargin = marginLeft;
		centerParams.rightMargin = marginLeft;
		centerCursorView.setLayoutParams(centerParams);

		RelativeLayout.LayoutParams toplineParams = (RelativeLayout.LayoutParams) topSingleView
				.getLayoutParams();
		toplineParams.leftMargin = marginLeft;
		toplineParams.rightMargin = marginLeft;
		topSingleView.setLayoutParams(toplineParams);

		RelativeLayout.LayoutParams rightImageParams = (RelativeLayout.LayoutParams) rightCursorImageview
				.getLayoutParams();
		rightImageParams.rightMargin = marginLeft;
		rightCursorImageview.setLayoutParams(rightImageParams);
		RelativeLayout.LayoutParams rightSlideParams = (RelativeLayout.LayoutParams) rightCursorSlideView
				.getLayoutParams();
		rightSlideParams.rightMargin = (int) (12 * deviceMidu + addtionalWidth / 2);
		rightCursorSlideView.setLayoutParams(rightSlideParams);

		coverImageAdapter = new ImageAdapter(this);
		coverFlow = (CoverFlow) findViewById(R.id.cover_flow);
		coverFlow.setAdapter(coverImageAdapter);
		// Selection callbacks wait until a fling settles, so passing items do not each start a
		// frame load.
		coverFlow.setCallbackDuringFling(false);
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "select index =" + position);
				// Loads the selected item and its neighbours, so the adjacent visible items also
				// show frames.
				FrameImageView mView = (FrameImageView) view;
				mView.aysnBitmapFromVideo();
				if (position > 0) {
					FrameImageView frontView = (FrameImageView) getViewByPosition(position - 1);
					frontView.aysnBitmapFromVideo();
				}
				// The last item is seconds - 1.
				if (position + 1 < seconds) {
					FrameImageView frontView = (FrameImageView) getViewByPosition(position + 1);
					frontView.aysnBitmapFromVideo();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Negative spacing overlaps neighbouring items by 25 px.
		coverFlow.setSpacing(-25);
		coverFlow.setSelection(0, true);
		coverFlow.setAnimationDuration(1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The retriever is released on the serial executor the frame fetches run on, so after the one
	 * in progress.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A visible position runs from the first visible position through that plus the child count
	 * minus one, and gets its on-screen child. Any other position gets a new view from the adapter
	 * that is not in the layout.
	 */
	public View getViewByPosition(int pos) {
		final int firstListItemPosition = coverFlow.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ coverFlow.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return coverFlow.getAdapter().getView(pos, null, coverFlow);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return coverFlow.getChildAt(childIndex);
		}
	}

	/**
	 * Draws the track: long ticks every 15 dp, thicker at the quarter marks, a baseline, short
	 * ticks at half spacing below it, and five time labels. In the 900 px example jianGe is 45 and
	 * eChang is 20, giving 21 long ticks, thick at 0, 5, 10, 15 and 20.
	 */
	private void addSubView() {
		int jianGe = (int) (EveryJianGe * deviceMidu);
		int widthScreen = (int) (Tools.getScreenWidth() - 42 * deviceMidu
				- addtionalWidth);
		// The track width is a multiple of four spacings, so eChang / 4 falls on a tick.
		int eChang = widthScreen / jianGe;

		for (int i = 0; i < eChang + 1; i++) {
			int mWidth = (int) (0.5 * deviceMidu);
			int leftMargin = jianGe * i;
			if (i == 0 || i == eChang / 4 || i == eChang / 2
					|| i == eChang * 3 / 4 || i == eChang) {
				mWidth = (int) (2 * deviceMidu);
			}
			View view = new View(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					mWidth, (int) (56 * deviceMidu));
			params.topMargin = 1;
			// The last tick is shifted left by its own width so it ends inside the track.
			if (i == eChang) {
				leftMargin = jianGe * i - params.width;
			}
			params.leftMargin = leftMargin;
			view.setLayoutParams(params);
			view.setBackgroundColor(getResources().getColor(
					R.color.clip_line_color));
			backgroundView.addView(view);
		}

		View grayView = new View(this);
		RelativeLayout.LayoutParams grepParams = new RelativeLayout.LayoutParams(
				widthScreen - 2, (int) (2 * deviceMidu));
		grepParams.topMargin = (int) (56 * deviceMidu);
		grepParams.leftMargin = 1;
		grepParams.rightMargin = 1;
		grayView.setLayoutParams(grepParams);
		grayView.setBackgroundColor(getResources().getColor(
				R.color.clip_line_color));
		backgroundView.addView(grayView);

		// 短线等分
		for (int i = 0; i < eChang * 2 + 1; i++) {
			int mWidth = (int) (0.5 * deviceMidu);
			// Half spacing in integer math: with jianGe 45, i = 1 sits at 22.
			int leftMargin = jianGe * i / 2;
			// In half-step indexes the quarter marks are eChang / 2, eChang, and so on.
			if (i == 0 || i == eChang / 2 || i == eChang || i == eChang * 3 / 2
					|| i == eChang * 2) {
				mWidth = (int) (2 * deviceMidu);
			}
			View view = new View(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					mWidth, (int) (40 * deviceMidu));
			params.topMargin = (int) (56 * deviceMidu);
			if (i == eChang * 2) {
				leftMargin = leftMargin - params.width;
			}
			params.leftMargin = leftMargin;
			view.setLayoutParams(params);
			view.setBackgroundColor(getResources().getColor(
					R.color.clip_line_color));
			backgroundView.addView(view);
		}
		// Five labels, 180 px each in the example, for offsets 0, seconds/4, seconds/2,
		// 3·seconds/4 and seconds; a 60 s video gives 0, 15, 30, 45 and 60.
		int textViewWidth = widthScreen / 5;
		SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");
		for (int i = 0; i < 5; i++) {
			TextView textView = new TextView(this);
			textView.setBackgroundColor(getResources().getColor(
					R.color.clip_color));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					textViewWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = textViewWidth * i;
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.LEFT);
			Date newDate = new Date();
			int addSecond = 0;
			if (i == 1) {
				textView.setGravity(Gravity.LEFT);
				addSecond = seconds / 4;
			} else if (i == 2) {
				textView.setGravity(Gravity.CENTER);
				addSecond = seconds / 2;
			} else if (i == 3) {
				textView.setGravity(Gravity.RIGHT);
				addSecond = seconds * 3 / 4;
			}
			if (i == 4) {
				textView.setGravity(Gravity.RIGHT);
				addSecond = seconds;
			}
			textView.setTextSize(12);
			textView.setTextColor(getResources().getColor(R.color.white));
			// A name without a readable date leaves the labels empty, as the other times are.
			if (begainDate != null) {
				newDate.setTime(begainDate.getTime() + addSecond * 1000);
				textView.setText(simpleDate.format(newDate));
			}
			textviewbottomView.addView(textView);
		}
	}

	/**
	 * Shows the date and time that is location seconds after the start; with no parsed start the
	 * text is left unchanged.
	 */
	private void showLocationText(int location) {
		if (begainDate != null) {
			Date clipBegainDate = new Date();
			clipBegainDate.setTime(begainDate.getTime() + location * 1000);
			SimpleDateFormat simpleDate = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			selectTimeView.setText(getResources().getString(
					R.string.current_location)
					+ ": " + simpleDate.format(clipBegainDate));
		}
	}

	/**
	 * Moves the drag button by the finger offset and maps its left edge to a second. A move that
	 * would leave the range is ignored rather than clamped.
	 */
	private void changeFrame(float xOffset) {
		// 大进度移动
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) dragbuButton
				.getLayoutParams();
		// The offset is measured in the button's own coordinates, which move with it, so adding it
		// to getLeft gives the new edge.
		int leftMarget = dragbuButton.getLeft() + (int) xOffset;
		if (leftMarget >= addtionalWidth / 2
				&& leftMarget <= Tools.getScreenWidth() - mlp.width
						- addtionalWidth / 2) {
			mlp.leftMargin = leftMarget;
		}
		// 中心位置三角移动
		final RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) bottomImageview
				.getLayoutParams();
		imageParams.leftMargin = mlp.leftMargin + mlp.width / 2;
		bottomImageview.setLayoutParams(imageParams);
		dragbuButton.setLayoutParams(mlp);
		// 获取时间
		int second = (int) (seconds * (mlp.leftMargin - addtionalWidth / 2) / (Tools
				.getScreenWidth() - mlp.width - addtionalWidth));
		showLocationText(second);
		// Asks for the frame at the new second; any earlier request is cancelled.
		aysnGethumbnil(second);
	}

	/**
	 * Moves one slider and keeps the two at least minSpace apart. It centres that slider's arrow
	 * and time label on it, recomputes leftSecond or rightSecond on the drag button's scale, and
	 * then stretches the centre and top lines between the arrows.
	 */
	private void changeLeftAndRight(ImageView imageView, int offx) {
		ViewGroup.MarginLayoutParams leftLayout = (ViewGroup.MarginLayoutParams) leftCursorSlideView
				.getLayoutParams();
		RelativeLayout.LayoutParams leftImageParams = (RelativeLayout.LayoutParams) leftCursorImageview
				.getLayoutParams();
		RelativeLayout.LayoutParams rightImageParams = (RelativeLayout.LayoutParams) rightCursorImageview
				.getLayoutParams();
		RelativeLayout.LayoutParams rightLayout = (RelativeLayout.LayoutParams) rightCursorSlideView
				.getLayoutParams();

		RelativeLayout.LayoutParams begainParams = (RelativeLayout.LayoutParams) begainTextview
				.getLayoutParams();
		RelativeLayout.LayoutParams endParams = (RelativeLayout.LayoutParams) endTextView
				.getLayoutParams();

		int screenWidth = Tools.getScreenWidth();
		int dragWidth = dragbuButton.getWidth();
		// 左边
		if (imageView.equals(leftCursorSlideView)) {
			int leftWidth = leftCursorSlideView.getLeft() + offx;
			// 左边移动
			if (leftWidth >= dragbuButton.getWidth() / 2 - leftLayout.width / 2
					+ addtionalWidth / 2) {
				leftLayout.leftMargin = leftWidth;
			}
			// 最后边限制
			if (leftLayout.leftMargin >= Tools.getScreenWidth()
					- rightLayout.rightMargin - leftLayout.width
					- leftImageParams.width * 2 - minSpace) {
				leftLayout.leftMargin = Tools.getScreenWidth()
						- rightLayout.rightMargin - leftLayout.width
						- leftImageParams.width * 2 - minSpace;
				// The pinned slider is drawn above its neighbour.
				leftCursorSlideView.bringToFront();
			}
			leftCursorSlideView.setLayoutParams(leftLayout);
			// 把三角形箭头放到最中间
			leftImageParams.leftMargin = leftLayout.leftMargin
					+ leftLayout.width / 2;
			leftCursorImageview.setLayoutParams(leftImageParams);
			begainParams.leftMargin = leftImageParams.leftMargin
					- begainParams.width / 2;
			// The begin label stays two label widths clear of the end label, and not left of half
			// the inset.
			if (begainParams.leftMargin >= screenWidth
					- endParams.rightMargin - begainParams.width * 2) {
				begainParams.leftMargin = screenWidth - endParams.rightMargin
						- begainParams.width * 2;
			}
			if (begainParams.leftMargin <= addtionalWidth / 2) {
				begainParams.leftMargin = addtionalWidth / 2;
			}
			begainTextview.setLayoutParams(begainParams);
			// Uses the arrow's right edge, less half the drag width and half the inset, over the
			// same denominator as changeFrame.
			leftSecond = (int) (seconds
					* (leftImageParams.leftMargin + leftImageParams.width
							- dragWidth / 2 - addtionalWidth / 2) / (screenWidth
					- dragWidth - addtionalWidth));
		}
		// 右边
		if (imageView.equals(rightCursorSlideView)) {
			// The new left edge becomes a right margin; it is accepted only if the slider's centre
			// does not pass the drag button's centre at its rightmost position.
			int rightWidth = rightCursorSlideView.getLeft() + offx;
			if (rightWidth <= Tools.getScreenWidth()
					- dragbuButton.getWidth() / 2 - rightLayout.width / 2
					- addtionalWidth / 2) {
				rightLayout.rightMargin = Tools.getScreenWidth() - rightWidth
						- rightLayout.width;
			}
			// Mirror of the left clamp: the right slider stops short of the left one.
			if (rightLayout.rightMargin >= Tools.getScreenWidth()
					- leftLayout.leftMargin - leftLayout.width
					- rightImageParams.width - minSpace) {
				rightLayout.rightMargin = Tools.getScreenWidth()
						- leftLayout.leftMargin - leftLayout.width
						- rightImageParams.width - minSpace;
				rightCursorSlideView.bringToFront();
			}
			rightCursorSlideView.setLayoutParams(rightLayout);
			// 把三角形箭头放到最中间
			rightImageParams.rightMargin = rightLayout.rightMargin
					+ rightLayout.width / 2;
			rightCursorImageview.setLayoutParams(rightImageParams);
			endParams.rightMargin = rightImageParams.rightMargin
					- endParams.width / 2;
			if (endParams.rightMargin >= screenWidth - begainParams.leftMargin
					- begainParams.width * 2) {
				endParams.rightMargin = screenWidth - begainParams.leftMargin
						- begainParams.width * 2;
			}
			// The end label never goes past the right screen edge.
			if (endParams.rightMargin <= 0) {
				endParams.rightMargin = 0;
			}
			endTextView.setLayoutParams(endParams);
			// Uses the arrow's left edge, measured from the screen's left, on the same scale as
			// leftSecond.
			rightSecond = (int) (seconds
					* (Tools.getScreenWidth() - rightImageParams.rightMargin
							- rightImageParams.width - dragWidth / 2 - addtionalWidth / 2) / (screenWidth
					- dragWidth - addtionalWidth));
		}
		// 线
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerCursorView
				.getLayoutParams();
		// The centre and top lines span from arrow to arrow.
		params.leftMargin = leftImageParams.leftMargin;
		params.rightMargin = rightImageParams.rightMargin;
		centerCursorView.setLayoutParams(params);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) topSingleView
				.getLayoutParams();
		params2.leftMargin = leftImageParams.leftMargin;
		params2.rightMargin = rightImageParams.rightMargin;
		topSingleView.setLayoutParams(params2);
		// 显示文字
		formatterText();

	}

	/**
	 * Shows the span length and picks the save button's drawable. The store_clipvideovalide
	 * drawable is used only when the span is over 1 s and shorter than the whole video, and a span
	 * of 0 or 1 s shows "0:01". The start and end labels are then set from begainDate.
	 */
	@SuppressLint("NewApi") private void formatterText() {
		if ((rightSecond - leftSecond) > 1) {
			String durationString = Util
					.millisToString((rightSecond - leftSecond) * 1000);
			durationTextView.setText(getResources().getString(
					R.string.clip_duration)
					+ durationString);
			if ((rightSecond - leftSecond) < seconds) {
				storeClipButton.setBackground(getResources().getDrawable(
						R.drawable.store_clipvideovalide));
			} else {
				storeClipButton.setBackground(getResources().getDrawable(
						R.drawable.store_clipvideo));
			}
		} else {
			durationTextView.setText(getResources().getString(
					R.string.clip_duration)
					+ "0:01");
			storeClipButton.setBackground(getResources().getDrawable(
					R.drawable.store_clipvideo));
		}

		if (begainDate != null) {
			Date clipBegainDate = new Date();
			clipBegainDate.setTime(begainDate.getTime() + leftSecond * 1000);
			SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");
			begainTextview.setText(simpleDate.format(clipBegainDate));
			Date clipEndDate = new Date();
			clipEndDate.setTime(begainDate.getTime() + rightSecond * 1000);
			endTextView.setText(simpleDate.format(clipEndDate));
		}
	}

	/**
	 * One listener serves the drag button and both sliders. Returning true claims the gesture so
	 * that MOVE and UP keep arriving. lastX is not updated on a move because x is relative to the
	 * moving view.
	 */
	class MyTouchListen implements View.OnTouchListener {
		private int lastX;
		private int lastY;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int eventAction = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (eventAction) {
			case MotionEvent.ACTION_DOWN: // 按下事件
				lastX = x; // 记住x,y的位置
				lastY = y;
				// The start and end labels show only while a slider is held.
				if (view != dragbuButton) {
					begainTextview.setVisibility(View.VISIBLE);
					endTextView.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (view != dragbuButton) {
					begainTextview.setVisibility(View.INVISIBLE);
					endTextView.setVisibility(View.INVISIBLE);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int offX = x - lastX;
				// 拖动事件，用于处理移动操作
				if (view == dragbuButton) {
					changeFrame(offX);
				} else {
					changeLeftAndRight((ImageView) view, offX);
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Serves one cover-flow item per second. getView builds a new 600×400 FrameImageView for the
	 * file and position on every call, without using convertView.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private ImageView[] mImages;
		private FileInputStream fis;
		private Integer[] mImageIds = {};
		private ArrayList<ImageView> imageViews;

		public ImageAdapter(Context c) {
			mContext = c;
			mImages = new ImageView[seconds];
			imageViews = new ArrayList<>();
		}

		@Override
		public int getCount() {
			return seconds;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			FrameImageView imageView = new FrameImageView(mContext,
					fileString, position);
			imageView.setLayoutParams(new Gallery.LayoutParams(600, 400));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (!imageViews.contains(imageView)) {
				imageViews.add(imageView);
			}
			return imageView;
		}

		/**
		 * Halves per step away from the centre: offset 0 gives 1, offset 1 gives 0.5, offset 2
		 * gives 0.25.
		 */
		public float getScale(boolean focused, int offset) {
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		/**
		 * For each resource id it draws the image, a 4 px strip with the default paint, and the
		 * flipped lower half below it, in a bitmap one and a half times as tall. A gradient then
		 * fades the reflection, and each result goes into mImages in order.
		 */
		public boolean createReflectedImages() {

			int index = 0;
			ImageView imageView;
			for (int imageId : mImageIds) {
				Bitmap originalImage = BitmapFactory.decodeResource(
						getResources(), imageId);
				int width = originalImage.getWidth();
				int height = originalImage.getHeight();
				Matrix matrix = new Matrix();
				// A y scale of -1 flips the cut half vertically.
				matrix.preScale(1, -1);
				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
						height / 2, width, height / 2, matrix, false);
				Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
						(height + height / 2), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmapWithReflection);
				canvas.drawBitmap(originalImage, 0, 0, null);
				Paint deafaultPaint = new Paint();
				canvas.drawRect(0, height, width, height + 4, deafaultPaint);
				canvas.drawBitmap(reflectionImage, 0, height + 4, null);
				Paint paint = new Paint();
				LinearGradient shader = new LinearGradient(0,
						originalImage.getHeight(), 0,
						bitmapWithReflection.getHeight() + 4, 0x70ffffff,
						0x00ffffff, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				// DST_IN keeps what is already drawn, scaled by the gradient's alpha, which goes
				// from 0x70 to 0.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawRect(0, height, width,
						bitmapWithReflection.getHeight() + 4, paint);
				imageView = new ImageView(mContext);
				imageView.setImageBitmap(bitmapWithReflection);
				imageView.setLayoutParams(new Gallery.LayoutParams(120, 180));
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				mImages[index++] = imageView;

			}
			return true;
		}

		private class ViewHolder {
			public FrameImageView mImageView;
		}
	}

	/**
	 * Fetches one frame on a background thread into the shared bitmap field, then shows it in
	 * replaceView on the UI thread.
	 */
	private class FrameAsyncTask extends AsyncTask<Integer, Integer, String> {

		private int second;

		public FrameAsyncTask(int second) {
			this.second = second;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Time is in microseconds; OPTION_CLOSEST_SYNC takes the nearest sync frame, which may
			// not be the exact second.
			bitmap = retriever
					.getFrameAtTime(second * 1000 * 1000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			return successString;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null bitmap leaves the previous image shown.
			if (result == successString && bitmap != null) {
				replaceView.setImageBitmap(bitmap);
			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Back reopens the player on the source, with its path wrapped in the image loader's file
	 * scheme, and closes this screen.
	 */
	@Override
	public boolean backAction() {
		String path = ImageDownloader.Scheme.FILE.wrap(fileString);
		DV_VidoPlayerActivity.start(ClipVideoActivity.this, path, null, 0, false);
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String path = ImageDownloader.Scheme.FILE.wrap(fileString);
		DV_VidoPlayerActivity.start(ClipVideoActivity.this, path, null, 0, false);
		finish();
		return true;
	}

	/**
	 * Cancels the previous request and queues a new one. execute runs tasks one at a time on
	 * AsyncTask's serial executor, and a cancelled task does not reach onPostExecute, so after
	 * fast drags only the newest frame is shown.
	 */
	private void aysnGethumbnil(int second) {
		if (frameAsyncTask != null && !frameAsyncTask.isCancelled()) {
			frameAsyncTask.cancel(true);
		}
		frameAsyncTask = new FrameAsyncTask(second);
		frameAsyncTask.execute(0);
	}

	/**
	 * Saves the span through TrimmVideo; a span whose end is not after its start only shows a
	 * toast. The clip is named after begainDate plus leftSecond - 1 seconds. For the example name
	 * with leftSecond 10, that is 09:30:14.999 + 9 s = 09:30:23.999, giving "2016_0512_093023"
	 * plus "_" and a number from 0 to 99.
	 */
	private void clipVideo() {
		if (rightSecond > leftSecond) {
			// Without a date in the source's name the clip is named by the time it is made.
			Date clipBegainDate = new Date();
			if (begainDate != null)
				clipBegainDate
						.setTime(begainDate.getTime() + (leftSecond - 1) * 1000);
			SimpleDateFormat simpleDate = new SimpleDateFormat(
					"yyyy_MMdd_HHmmss");
			String dateTimeString = simpleDate.format(clipBegainDate);
			final String clipVideoNameString = dateTimeString + "_"
					+ (int) (Math.random() * 100);
			Log.i(TAG, "begainsecond = " + leftSecond + "endSecond = "
					+ rightSecond + "outputPath = " + clipVideoNameString);
			trimmVideo = new TrimmVideo(this, fileString, leftSecond, rightSecond);
			trimmVideo.setCallBackTrimmVideo(new TrimmVideo.TrimmVideoCallBack() {
				@Override
				public void trimmCallBack(int result) {
					// Only result 1 is acted on; other results leave this screen open.
					if (result == 1) {
						String clipStorePath = Const.CLIP_PATH + clipVideoNameString;
						// Sets the shared localVideoNeedRefresh flag before leaving for the new
						// clip.
						DeviceSingleton.getSingleton().localVideoNeedRefresh = true;
						String MOVPath = clipStorePath + ".MOV";
						String path = ImageDownloader.Scheme.FILE.wrap(MOVPath);
						DV_VidoPlayerActivity.start(
								ClipVideoActivity.this, path, null, 0, false);
						finish();
					}
				}
			});
			// The output name is set before execute starts the trim.
			trimmVideo.setOutPutNameString(clipVideoNameString);
			trimmVideo.execute();

		} else {
			Toast.makeText(this,
					getResources().getString(R.string.clip_video_short),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the video size and fixes the surface's buffer to it; the visible size and aspect
	 * arguments are not used.
	 */
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		mVideoHeight = height;
		mVideoWidth = width;
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	}

	/**
	 * Only logs the surface's pixel format on change.
	 */
	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (format == PixelFormat.RGBX_8888)
				Log.d(TAG, "Pixel format is RGBX_8888");
			else if (format == PixelFormat.RGB_565)
				Log.d(TAG, "Pixel format is RGB_565");
			else if (format == ImageFormat.YV12)
				Log.d(TAG, "Pixel format is YV12");
			else
				Log.d(TAG, "Pixel format is other/unknown");

		}
	};

}
