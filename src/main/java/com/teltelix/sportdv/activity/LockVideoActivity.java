/*
 * Shows the locked videos handed over in the launching intent in a sticky-header grid, grouped by
 * date, and lets the user select and delete them on the server. onCreate sorts the list, numbers
 * the date sections, builds the adapter and binds DownloadFileService. Once bound,
 * onServiceConnected posts DOWNLOAD_SERVICE_SUCESS to downloadHandler, which calls
 * registerMessage, so the download callback is registered through the handler only after the
 * service exists. Each callback report becomes a handler message; the handler finds the video's
 * list index and calls updateProgress, which updates the grid, adds a finished file to MediaStore
 * and starts the adapter's waiting download. isEditMode and the adapter mode (1 for edit, 0 for
 * normal) are kept in step by the click listeners.
 */
package com.teltelix.sportdv.activity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.RecVideoGridAdapter;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.fragment.ResGroupFragment;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.XmlParserModel;
import com.teltelix.sportdv.utils.YMComparator;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LockVideoActivity extends BaseActivity {
	private LinearLayout lEmpty;
	private TextView mTxt_right, mTxt_cancel, mTxt_delete;
	private ImageView mImg_right;
	private LinearLayout mBottom_bar;
	private RecVideoGridAdapter mVideoAdapter;
	private StickyGridHeadersGridView mGridView;
	private boolean isEditMode = false;
	private List<Video> videoList;
	/**
	 * Static, so every instance in the process shares it; it is only incremented, never reset
	 * here.
	 */
	private static int section = 1;
	/**
	 * Maps a date string to its section number so that all videos with the same date share one
	 * header.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private DownloadFileService mDownloadFileService;
	private MediaPlayer player;
	private DownloadHandler downloadHandler = new DownloadHandler();
	/**
	 * Codes 1 to 3 and 5 are sent by the download callback in registerMessage; code 4 is sent by
	 * the service connection.
	 */
	private static final int DOWNLOAD_UPDATE_PREGRESS = 1;
	private static final int DOWNLOAD_SUCESS = 2;
	private static final int DOWNLOAD_FAILED = 3;
	private static final int DOWNLOAD_SERVICE_SUCESS = 4;
	private static final int DOWNLOAD_SERVICE_CANCEL = 5;
	static final String TAG = "LockVideoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localvideo);
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.locked_video_title));
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.downvideo_cnt);
		lEmpty = (LinearLayout) findViewById(R.id.empty_view);
		lEmpty.setVisibility(View.GONE);
		initEditView();
		Bundle lockVideo = getIntent().getExtras();
		if (lockVideo != null) {
			lEmpty.setVisibility(View.GONE);
			// The list is sorted with YMComparator and then reversed, so the grid shows the
			// opposite of the comparator's order.
			videoList = (List<Video>) lockVideo.getSerializable("lockedVideo");
			Collections.sort(videoList, new YMComparator());
			Collections.reverse(videoList);
			// Each new date takes the current counter value and bumps it. For example, with dates
			// A, A, B and a counter of 1, the sections are 1, 1, 2.
			ListIterator<Video> it = videoList.listIterator();
			while(it.hasNext()) {
				Video videoItem = it.next();
				String ym = videoItem.getDate();
				if (!sectionMap.containsKey(ym)) {
					videoItem.setSection(section);
					sectionMap.put(ym, section);
					section ++;
				} else {
					videoItem.setSection(sectionMap.get(ym));
				}
			}

			if (videoList.size() > 0) {
				if (mVideoAdapter != null) {
					mVideoAdapter.removeAllMessage();
				}

				mVideoAdapter = new RecVideoGridAdapter(LockVideoActivity.this, videoList, mGridView,
						new RecVideoGridAdapter.ClickItemCallBack() {
							@Override
							public void itemClick(int position) {
								if (isEditMode) {
									mVideoAdapter.setItemSelected(position);
									if (mVideoAdapter.isSelectAll()) {
										mTxt_right.setText(R.string.select_none);
									} else {
										mTxt_right.setText(R.string.select_all);
									}
								}
							}
						});
				mGridView.setAdapter(mVideoAdapter);
				mImg_right.setVisibility(View.VISIBLE);
			}else{
				lEmpty.setVisibility(View.VISIBLE);
			}
		}else{
			lEmpty.setVisibility(View.VISIBLE);
		}

		// The service is bound even when the list is empty; onDestroy undoes this binding.
		Intent intent = new Intent(LockVideoActivity.this, DownloadFileService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	private void initEditView() {
		mImg_right = (ImageView) findViewById(R.id.img_right);
		mImg_right.setVisibility(View.GONE);
		mImg_right.setImageResource(R.drawable.edit_menu);

		mImg_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit icon becomes visible only after an adapter is built, so mVideoAdapter
				// is set whenever this runs.
				isEditMode = true;
				mVideoAdapter.setMode(1);
				mImg_right.setVisibility(View.GONE);
				mTxt_right.setVisibility(View.VISIBLE);
				mBottom_bar.setVisibility(View.VISIBLE);
				mTxt_right.setText(R.string.select_all);
				mVideoAdapter.initDeleteMode();
				mVideoAdapter.notifyDataSetChanged();
			}
		});

		mTxt_right = (TextView) findViewById(R.id.txt_right);
		mTxt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between selecting all and selecting none, keeping the label in sync with
				// the adapter's state.
				if (mVideoAdapter.isSelectAll()) {
					mVideoAdapter.selectDeleteAll(false);
					mTxt_right.setText(R.string.select_all);
				} else {
					mVideoAdapter.selectDeleteAll(true);
					mTxt_right.setText(R.string.select_none);
				}
			}
		});

		mBottom_bar = (LinearLayout) findViewById(R.id.bottom_bar);
		mTxt_cancel = (TextView) findViewById(R.id.txt_cancel);
		mTxt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves edit mode, restores the edit icon and clears every selection so no stale
				// choices remain.
				isEditMode = false;
				mVideoAdapter.setMode(0);
				mImg_right.setVisibility(View.VISIBLE);
				mTxt_right.setVisibility(View.GONE);
				mTxt_right.setText(R.string.select_all);
				mVideoAdapter.selectDeleteAll(false);
				mBottom_bar.setVisibility(View.GONE);
			}
		});

		mTxt_delete = (TextView) findViewById(R.id.txt_delete);
		mTxt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final LinkedList<Video> selectFiles = mVideoAdapter.getDeleteFileList();
				if (selectFiles != null && selectFiles.size() > 0) {
					new CustomerDialog(LockVideoActivity.this).builder()
							.setTitle(getResources().getString(R.string.delete_video_title))
							.setMsg(getResources().getString(R.string.delete_video_content))
							.setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each video is deleted with its own request, and the list
									// shrinks one response at a time rather than in a batch.
									for (Video video: selectFiles) {
										deleteFile(video);
									}
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							})
							.show();
				}
			}
		});
	}

	/**
	 * Sends a GET to the video's server path with "?del=1". Only a non-empty response whose parsed
	 * status equals Const.Success removes the video; an empty or other reply leaves the list
	 * unchanged.
	 */
	private void deleteFile(final Video video) {
		String serverPath = video.pathOnSever();
		String sDelUrl = serverPath + "?del=1";
		NetworkGet.netword(LockVideoActivity.this, sDelUrl, new Success() {
			@Override
			public void run(String response) {
				if (!TextUtils.isEmpty(response)) {
					XmlParserModel model = new XmlParserModel(response);
					if (model.getStatus().equals(Const.Success)) {
						// The contains check means a second success for the same video does
						// nothing.
						if (videoList.contains(video)) {
							videoList.remove(video);
							// When the last video goes, the empty view is shown and edit mode is
							// dropped, since there is nothing left to select.
							if (videoList.size() == 0) {
								lEmpty.setVisibility(View.VISIBLE);
								mImg_right.setVisibility(View.GONE);
								mTxt_right.setVisibility(View.GONE);
								isEditMode = false;
								mVideoAdapter.setMode(0);
								mImg_right.setVisibility(View.GONE);
								mTxt_right.setVisibility(View.GONE);
								mTxt_right.setText(R.string.select_all);
								mBottom_bar.setVisibility(View.GONE);
							}

							mVideoAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	public StickyGridHeadersGridView getBucketListView() {
		return mGridView;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service is also stored on the application instance so other components can reach
			// the same object.
			mDownloadFileService = ((DownloadFileService.MyBinder) service).getService();
			CarDvApplication.instance.fileService = mDownloadFileService;
			if (mDownloadFileService != null) {
				if (mVideoAdapter != null) {
					mVideoAdapter.setDownLoadService(mDownloadFileService);
				}
				// Registration goes through the handler rather than happening here, so
				// registerMessage runs from handleMessage.
				Message msg = LockVideoActivity.this.downloadHandler.obtainMessage();
				msg.what = DOWNLOAD_SERVICE_SUCESS;
				msg.sendToTarget();
			} else {
				Log.e(TAG, "create donwload service faild");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The adapter is given the null service as well, so it stops using the old reference.
			mDownloadFileService = null;
			if (mVideoAdapter != null) {
				mVideoAdapter.setDownLoadService(mDownloadFileService);
			}
		}
	};

	/**
	 * 注册消息服务
	 */
	public void registerMessage() {
		// Progress codes map as follows: up to 100 is a progress update, 150 is success, 200 is
		// cancel, and any other value counts as failure. For example, 120 becomes DOWNLOAD_FAILED.
		// The video travels in obj and the code in arg1.
		mDownloadFileService.addDownloadCallBack(new ResGroupFragment.DownloadCallBack() {
			@Override
			public void execute(Video videoItem, int progress) {
				Log.d(TAG, "execute progress:" + progress);
				Message msg = downloadHandler.obtainMessage();
				msg.arg1 = progress;
				msg.obj = videoItem;
				if (progress <= 100) {
					msg.what = DOWNLOAD_UPDATE_PREGRESS;
				} else if (progress == 150) {
					msg.what = DOWNLOAD_SUCESS;
				} else if (progress == 200){
					msg.what = DOWNLOAD_SERVICE_CANCEL;
				} else {
					msg.what = DOWNLOAD_FAILED;
				}
				msg.sendToTarget();
			}
		});
	}

	/**
	 * videoPos may be -1 for end-of-download messages, so the list update is skipped then, while
	 * the queue step below still runs.
	 */
	private void updateProgress(int videoPos, int progress) {
		Log.d(TAG, "updateProgress position：[" + videoPos + "], progress:" + progress);
		if (mVideoAdapter == null) {
			mDownloadFileService.addDownloadCallBack(null);
		} else {
			// The bounds check guards against the -1 passed on for end messages and against a list
			// that shrank after deletions.
			if (videoList != null && videoList.size() > videoPos && videoPos > -1) {
				Video videoItem = videoList.get(videoPos);
				videoItem.setProgress(progress);
				if (mVideoAdapter != null) {
					mVideoAdapter.updateDownLoadView(videoPos, progress);
				}
				// On success, the local file is opened with MediaPlayer only to read its duration,
				// and released once prepared. The MediaStore insert then runs on a new thread so the
				// handler thread is not blocked.
				if (progress == 150) {
					final String fileName = videoItem.getName();
					try {
						player = new MediaPlayer();
						String path = Const.VIDEO_PATH + fileName;
						player.setDataSource(path);
						player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								final long duration = mp.getDuration();
								mp.release();
								new Thread(new Runnable() {
									@Override
									public void run() {
										doInBackground(fileName, duration);
									}
								}).start();
							}
						});
						player.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// After a success or a cancel, but not after a failure, the adapter's waiting video is
			// started through the static addAndStart. This happens only while the service is
			// bound, but the wait slot is reset either way.
			if (progress == 150 || progress == 200) {
				Video downVideo = mVideoAdapter.getWaitDownLoad();
				if (downVideo != null) {
					if (mDownloadFileService != null) {
						String path = downVideo.pathOnSever();
						DownloadFileService.addAndStart(path, downVideo.getName(), downVideo.getPosition());
					}
					mVideoAdapter.resetWaitDownLoad();
				}
			}
		}
	}

	/**
	 * The fast path trusts the video's stored position if the name there matches; otherwise it
	 * searches by name. It returns -1 when no name matches, when the name is null, or when the
	 * stored position is past the end. For example, stored position 3 in a list of size 3 gives -1
	 * without any search.
	 */
	private int getVideoListPosition(Video videoItem) {
		int position =videoItem.getPosition();
		String sName = videoItem.getName();
		if (videoList != null && videoList.size() > position && sName != null) {
			if (sName.equals(videoList.get(position).getName())) {
				return position;
			} else {
				int iLen = videoList.size();
				for (int i = 0; i < iLen; i++) {
					if (sName.equals(videoList.get(i).getName())) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Progress updates are dropped when the video is not found, but end messages always reach
	 * updateProgress so a queued download can still start.
	 */
	public class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_UPDATE_PREGRESS:
					int progress = msg.arg1;
					int curPos = getVideoListPosition((Video)msg.obj);
					if (curPos >= 0) {
						updateProgress(curPos, progress);
					}
					break;
				case DOWNLOAD_SUCESS:
				case DOWNLOAD_FAILED:
				case DOWNLOAD_SERVICE_CANCEL:
					curPos = getVideoListPosition((Video)msg.obj);
					Log.d(TAG, "handleMessage curpos:" + curPos + ",pross=" + msg.arg1);
					updateProgress(curPos, msg.arg1);
					break;
				case DOWNLOAD_SERVICE_SUCESS:
					// Runs once per service connection, adding this activity's download callback
					// to the service.
					registerMessage();
					break;
				default:break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Called on a worker thread. It builds MediaStore values from the file size, the duration in
	 * milliseconds from MediaPlayer, and the absolute path, then inserts them. File.length gives 0
	 * for a missing file.
	 */
	protected Uri doInBackground(String fileName, long duration) {
		String insertTagString = "InsertVideoTable";
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		File mVideoFile = new File(Const.VIDEO_PATH + fileName);
		values.put(MediaStore.Video.VideoColumns.SIZE, mVideoFile.length());
		values.put(MediaStore.Video.VideoColumns.DURATION, duration);
		values.put(MediaStore.Video.VideoColumns.DATA, Const.VIDEO_PATH + fileName);

		Uri uri = null;
		try {
			Uri videoTable = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			uri = resolver.insert(videoTable, values);
			Log.i(insertTagString,"开始插入数据");
			// The same values are written again through the returned Uri; any exception from the
			// insert or the update makes the method return null.
			int result = resolver.update(uri, values, null, null);
			Log.i(insertTagString,"插入数据 result"+result);
		} catch (Exception e) {
			uri = null;
			Log.e(TAG, "failed to add video to media store", e);
		} finally {
			Log.v(TAG, "Current video URI: " + uri);
		}

		return uri;
	}
}
