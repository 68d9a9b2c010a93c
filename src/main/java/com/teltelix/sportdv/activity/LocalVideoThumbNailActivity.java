/*
 * Builds a grid of the MP4 and MOV files found in two local directories, the downloaded-video path
 * and the clip path, grouped under sticky headers by which directory each came from. loadData
 * scans both directories through addFileFromDire, tags each video with a section, queues it with
 * the Thumbnailer and hands the list to a new LocalVideoGridAdapter. setItemToUpdate posts
 * single-item refreshes through the handler. An edit mode lets the user tick videos, which a
 * DeleteThread removes from MediaStore and disk off the main thread before the handler returns the
 * screen to browse mode. localVideoList, mVideoAdapter and isEditMode are shared by the click
 * listeners and the handler.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.LocalVideoGridAdapter;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.entity.LocalVideo;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.videolan.vlc.Thumbnailer;
import org.videolan.vlc.WeakHandler;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;

public class LocalVideoThumbNailActivity extends BaseActivity{
	private StickyGridHeadersGridView mGridView=null;
	private LinearLayout lEmpty;
	private LinearLayout mBottom_bar;
	private ProgressDialog mProgressDialog;
	private TextView mTxt_cancel;
	private TextView mTxt_delete;
	private ImageView mImg_right;
	private TextView mTxt_right;
	private List<LocalVideo> localVideoList;
	private LocalVideoGridAdapter mVideoAdapter;
	private Thumbnailer mThumbnailer;
	private static int section = 1;
	/**
	 * Maps each header title string to its section number, 1 for downloads and 2 for clips;
	 * entries are added once and kept across reloads.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	/**
	 * True from the edit icon click until cancel or the end of a delete; while set, grid taps
	 * toggle selection instead of opening the player.
	 */
	private boolean isEditMode=false;
	String wifiNameString="";
	/**
	 * Built with the activity, so its messages are handled on the thread that created the
	 * activity; the delete thread uses it to get back to the UI.
	 */
	private Handler mHandler = new VideoListHandler(this);
	
	protected static final int UPDATE_ITEM = 0;
	protected static final int DISMISS_DIALOG = 1;
	/**
	 * Holds only the latest item passed to setItemToUpdate; a second call before the message is
	 * handled overwrites the first, and both messages then update that same item.
	 */
	protected LocalVideo mItemToUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		CarDvApplication.UpdateLanguage(getResources());
		setContentView(R.layout.activity_localvideo);
		lEmpty = (LinearLayout) findViewById(R.id.empty_view);
		lEmpty.setVisibility(View.GONE);
		// Made before init and loadData because loadData clears and queues jobs on it.
		mThumbnailer = new Thumbnailer(this, getWindowManager().getDefaultDisplay());
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.download_video));
		init();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag asks for a rescan when the screen comes back; loadData clears it again
		// at its start.
		if(DeviceSingleton.getSingleton().localVideoNeedRefresh)
			loadData();
		
		// Start and stop are paired with resume and pause so thumbnails are only made while the
		// screen is visible.
		if ( mThumbnailer != null )
			mThumbnailer.start(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if ( mThumbnailer != null )
			mThumbnailer.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued jobs so none are left waiting once the activity is gone.
		if ( mThumbnailer != null )
			mThumbnailer.clearJobs();
	}
	
	/**
	 * Turns a file name into a year/month/day string by cutting characters 0–4, 5–7 and 7–9, so
	 * "2020_0105_123000.MP4" gives "2020/01/05". An empty name, or one too short for any cut,
	 * gives "1970/1/1", because the catch resets year and month and the day was already set to "1"
	 * before the try.
	 */
	private String getVideoDate(String fileName) {
		String sYear;
		String sMon;
		String sDay;
		if (TextUtils.isEmpty(fileName)) {
			sYear = "1970";
			sMon = "1";
			sDay = "1";
		} else {
			sDay = "1";
			try {
				sYear = fileName.substring(0, 4);
				sMon = fileName.substring(5, 7);
				sDay = fileName.substring(7, 9);
			} catch ( Exception e) {
				sYear = "1970";
				sMon = "1";
			}
		}
		return sYear + "/" + sMon + "/" + sDay;
	}
	
	
	private void init() {
		mGridView=(StickyGridHeadersGridView) findViewById(R.id.downvideo_cnt);
		mImg_right=(ImageView)findViewById(R.id.img_right);
		mImg_right.setVisibility(View.VISIBLE);
		mImg_right.setImageResource(R.drawable.edit_menu);
		// Entering edit mode swaps the edit icon for the select-all text and shows the bottom bar
		// holding cancel and delete.
		mImg_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEditMode=true;
				// Selection mode; cancel and the delete completion set it back to NORMAL_MODE.
				mVideoAdapter.setMode(LocalVideoGridAdapter.DELETE_MODE);
				mImg_right.setVisibility(View.GONE);
				mTxt_right.setVisibility(View.VISIBLE);
				mBottom_bar.setVisibility(View.VISIBLE);
				mTxt_right.setText(R.string.select_all);
				mVideoAdapter.initDeleteMode();
				mVideoAdapter.notifyDataSetChanged();
			}
		});
		mTxt_right=(TextView)findViewById(R.id.txt_right);
		mTxt_right.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label names what the next tap will do: after selecting everything it
						// shows select_none, after clearing it shows select_all.
						if (mVideoAdapter.isSelectAll()){
							mVideoAdapter.selectDeleteAll(false);
							mTxt_right.setText(R.string.select_all);
						} else{
							mVideoAdapter.selectDeleteAll(true);
							mTxt_right.setText(R.string.select_none);
						}
					}
				});
		
		mBottom_bar=(LinearLayout)findViewById(R.id.bottom_bar);
		mTxt_cancel=(TextView)findViewById(R.id.txt_cancel);
		mTxt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Undoes everything the edit icon set up and clears the selection so the next edit
				// starts with nothing ticked.
				isEditMode=false;
				mVideoAdapter.setMode(LocalVideoGridAdapter.NORMAL_MODE);
				mImg_right.setVisibility(View.VISIBLE);
				mTxt_right.setVisibility(View.GONE);
				mTxt_right.setText(R.string.select_all);
				mVideoAdapter.selectDeleteAll(false);
				mBottom_bar.setVisibility(View.GONE);
				
				
			}
		});
		mTxt_delete=(TextView)findViewById(R.id.txt_delete);
		mTxt_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens when no video is ticked; otherwise the selection is captured now
				// and handed to the thread only after the user confirms.
				final LinkedList<LocalVideo> selectFiles = mVideoAdapter.getDeleteFileList();
				if (selectFiles == null || selectFiles.size() <= 0)
					return;
				new CustomerDialog(LocalVideoThumbNailActivity.this).builder().setTitle(getResources().getString(R.string.delete_video_title)).setMsg(getResources().getString(R.string.delete_video_content))
				.setCancelable(false).setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The thread works on the captured list while the progress dialog covers
						// the screen; the handler's DISMISS_DIALOG case closes it.
						new DeleteThread(selectFiles).start();
						mProgressDialog=ProgressDialog.show(LocalVideoThumbNailActivity.this,null,  getResources().getString(R.string.photo_deleteing));
					}
				}).setNegativeButton(getResources().getString(R.string.cancel),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
					}).show();
				
				
			}
		});
	}
	
	private void loadData(){
		DeviceSingleton.getSingleton().localVideoNeedRefresh=false;
		// Each load builds a fresh list from disk; downloaded videos come before clips, following
		// the order of the two scans.
		localVideoList = new ArrayList<LocalVideo>();
		addFileFromDire(Const.VIDEO_PATH);
		addFileFromDire(Const.CLIP_PATH);
		if (localVideoList.size() > 0) {
			// Published to the shared singleton only when non-empty, so an empty scan leaves the
			// earlier list there.
			DeviceSingleton.getSingleton().localVideos = (ArrayList) localVideoList;
			if (mThumbnailer != null)
				mThumbnailer.clearJobs();
			for (ListIterator<LocalVideo> it = localVideoList.listIterator(); it.hasNext();) {
				LocalVideo videoItem = it.next();
				String downloadVideo = getResources().getString(R.string.local_video);
				String clipVideo = getResources().getString(R.string.clip_title);
				// The section follows the source directory, clips under 2 and downloads under 1,
				// matching the numbers stored in sectionMap.
				if (videoItem.isClipVideo) {
					videoItem.setSection(2);
				} else {
					videoItem.setSection(1);
				}
				if (!sectionMap.containsKey(downloadVideo)) {
					sectionMap.put(downloadVideo, 1);
				}
				if (!sectionMap.containsKey(clipVideo)) {
					sectionMap.put(clipVideo, 2);
				}
				mThumbnailer.addJob(videoItem);
			}
			lEmpty.setVisibility(View.GONE);
			mImg_right.setVisibility(View.VISIBLE);
			// A new adapter on every load replaces the old one together with its selection state.
			mVideoAdapter = new LocalVideoGridAdapter(this,localVideoList,mGridView);
			mGridView.setAdapter(mVideoAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LocalVideo videoItem = (LocalVideo) mVideoAdapter.getItem(position);
					if ( isEditMode){
						mVideoAdapter.setItemSelected(position);
						if (mVideoAdapter.isSelectAll()) {
							mTxt_right.setText(R.string.select_none);
						} else {
							mTxt_right.setText(R.string.select_all);
						}
					} else {
						String fileName = videoItem.getName();
						// The player gets the path wrapped in the image loader's file scheme
						// rather than the bare file path.
						String path = ImageDownloader.Scheme.FILE.wrap(videoItem.getFpath());
						DV_VidoPlayerActivity.start(LocalVideoThumbNailActivity.this, path, fileName, 0, false);
					}
				}
			});
		} else {
			// A reload that finds none takes the earlier videos off the grid.
			mGridView.setAdapter(null);
			mImg_right.setVisibility(View.GONE);
			mTxt_right.setVisibility(View.GONE);
			lEmpty.setVisibility(View.VISIBLE);
		}
		if (localVideoList.size() == 0) {
			mImg_right.setVisibility(View.GONE);
			mTxt_right.setVisibility(View.GONE);
			lEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads the current network name and strips the quotes Android puts around it; if the lookup
	 * throws, the field keeps whatever it held before.
	 */
	private String getConnectWifiSsid() {
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			try {
				wifiNameString = wifiInfo.getSSID().replaceAll("\"", "");
			} catch (Exception e) {
				
			}
		}
		return wifiNameString;
	}
	
	/**
	 * Adds each video in one directory to localVideoList; paths are the directory string plus the
	 * name with no separator added, so the directory must end with one.
	 */
	private void addFileFromDire(String directory) {
		File f = new File(directory);
		String[] names = f.list();
		if (names != null && names.length > 0) {
			for (String cur:names) {
				if (cur != null && cur.endsWith(".MP4") || cur.endsWith(".MOV")) {
					LocalVideo video = new LocalVideo();
					video.setName(cur);
					video.setFpath(directory+cur);
					String curDate = getVideoDate(cur);
					video.setDate(curDate);
					video.setSize(Formatter.formatFileSize(this, new File(directory+cur).length()));
					// Names of 16 characters or more get a start time. A name containing "KP" is
					// parsed from its fifth character as yyyyMMdd_HHmmss; any other from its first
					// 16, so "2020_0105_123000.MP4" gives 5 January 2020, 12:30:00. A failed parse
					// only logs, leaving the start time unset.
					if (cur.length() >= 16) {
						if ( cur.indexOf("KP")>=0 ) {
							String timeString=cur.substring(4);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
							Date begainDate;
							try {
							    begainDate = sdf.parse(timeString);							    
							    video.setBegainDate(begainDate);
							} catch (ParseException e) {
							    e.printStackTrace();
							}
						}else {
							String timeString=cur.substring(0, 16);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HHmmss");
							Date begainDate;
							try {
							    begainDate = sdf.parse(timeString);
							    video.setBegainDate(begainDate);
							} catch (ParseException e) {
							    e.printStackTrace();
							}
						}
					}
					// Only an exact string match with the video path counts as downloaded; any
					// other directory yields clips.
					if (directory.equals(Const.VIDEO_PATH)) {
						video.isClipVideo = false;
					} else {
						video.isClipVideo = true;
					}
					localVideoList.add(video);
				}
			}
		}
	}
	
	public StickyGridHeadersGridView getBucketListView() {
		return mGridView;
	}
	
	/**
	 * Stores the item and posts UPDATE_ITEM so the adapter change runs on the handler's thread
	 * rather than the caller's.
	 */
	public void setItemToUpdate(LocalVideo item) {
		mItemToUpdate = item;
		mHandler.sendEmptyMessage(UPDATE_ITEM);
	}
	
	private void updateItem() {
		mVideoAdapter.update(mItemToUpdate);
	}
	
	  //根据视频路径删除数据库里面的记录
	private void deleteVideoRecord(String filepath) {
		// Removes MediaStore video rows whose DATA column equals the path exactly, so the path
		// must match the one the store recorded.
		ContentResolver resolver = getContentResolver();
		Uri mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Video.VideoColumns.DATA +" =?";
		String[] selectionArgs = new String[]{filepath};
		resolver.delete(mUri,selection, selectionArgs);
	}
	
	/**
	 * Runs the deletions off the main thread; for each selected video it deletes the MediaStore
	 * row, sends a scan broadcast for the video directory, then removes the file itself.
	 */
	private class DeleteThread extends Thread {
        protected LinkedList<LocalVideo> mSelectedFiles;

        public DeleteThread(LinkedList<LocalVideo> files) {
            mSelectedFiles = files;
        }

        /**
         * Returns the result of File.delete; run ignores it, so a file that could not be removed
         * is still dropped from the grid.
         */
        protected boolean processFile(File file) {
            return file.delete();
        }

        @Override
        public void run() {
            synchronized (LocalVideoThumbNailActivity.this) {
                if (mSelectedFiles == null || mSelectedFiles.size() == 0)
                    return;
            }
            for (LocalVideo f : mSelectedFiles) {
            	new File(f.getFpath());
            	deleteVideoRecord(f.getFpath());
            	sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(Const.VIDEO_PATH))));
                processFile(new File(f.getFpath()));
            }
            // Sent once every file has been tried, whatever the outcome of each delete.
            mHandler.sendEmptyMessage(DISMISS_DIALOG);
        }
    }
	
	private class VideoListHandler extends WeakHandler<LocalVideoThumbNailActivity> {
		public VideoListHandler(LocalVideoThumbNailActivity owner) {
			super(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// getOwner yields null once the activity is gone, and the message is then dropped.
			LocalVideoThumbNailActivity activity = getOwner();
			if(activity == null) return;
	        switch(msg.what) {
            case UPDATE_ITEM:
                activity.updateItem();
                break;
                
            case DISMISS_DIALOG:
                // The selection is read again from the adapter; removing from the list relies on
                // LocalVideo's equals, so these entries must be the listed objects or equal to
                // them.
                final LinkedList<LocalVideo> selectFiles =mVideoAdapter.getDeleteFileList();
                for (LocalVideo f :selectFiles)
                	localVideoList.remove(f);
                if ( localVideoList.size() == 0 ) {
                	lEmpty.setVisibility(View.VISIBLE);
                	mImg_right.setVisibility(View.GONE);
        			mTxt_right.setVisibility(View.GONE);
                }
		mProgressDialog.dismiss();
				
				// Returns the screen to browse mode in the same way as the cancel button, with no
				// edit icon once nothing is left.
				isEditMode=false;
				mVideoAdapter.setMode(LocalVideoGridAdapter.NORMAL_MODE);
				mImg_right.setVisibility(localVideoList.size() == 0 ? View.GONE : View.VISIBLE);
				mTxt_right.setVisibility(View.GONE);
				mTxt_right.setText(R.string.select_all);
				mVideoAdapter.selectDeleteAll(false);
				mBottom_bar.setVisibility(View.GONE);
				mVideoAdapter.notifyDataSetChanged();
		
                break;
			}
		}
	}
}
