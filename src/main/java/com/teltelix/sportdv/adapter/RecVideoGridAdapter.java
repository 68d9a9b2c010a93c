/*
 * Adapter for a sticky-header grid of recorder videos: each cell shows a thumbnail loaded with
 * Universal Image Loader from the video's server path, its date and time, a size scaled in steps
 * of 1024, a front or back label and a download progress ring. Headers are grouped by each Video's
 * section and show its date. In mode 0 a thumbnail tap plays the video, after offering a choice
 * when a matching little video exists and after asking to cancel any download still running in the
 * DownloadFileService. In mode 1 taps go to ClickItemCallBack, and selection is kept both in each
 * Video's flag and in mSelectFiles. Progress is pushed in through updateDownLoadView, which finds
 * the visible cell by the position that getView stored in its Video.
 */
package com.teltelix.sportdv.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.Tools;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.view.ItemCheckBoxView;
import com.teltelix.sportdv.view.MyImageView;
import com.teltelix.sportdv.view.RoundProgressBar;
import com.teltelix.sportdv.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;

public class RecVideoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter, Handler.Callback{
	/**
	 * Caller's list; getView writes each item's index into its Video, and tap handling and
	 * progress lookup rely on that index.
	 */
	private List<Video> list;
	private LayoutInflater mInflater;
	private Activity mContext;
	private GridView mGridView;
	/**
	 * Only called in mode 1, with the tapped item's stored position.
	 */
	private ClickItemCallBack callBack;
	public interface ClickItemCallBack{
		public void itemClick(int pos);
	}
	
	/**
	 * Handler message code; handleMessage answers it by sending recorder command "1".
	 */
	private final int START_RECORD_MESSAGE = 1;
	/**
	 * Overwritten by every thumbnail measure, so it holds the size of the last cell measured.
	 */
	private Point mPoint = new Point(0,0);
	/**
	 * Set to the first stop button tapped and cleared once the cancel dialog is confirmed.
	 */
	private View clickView = null;
	/**
	 * A tapped video with no little counterpart, kept when the user cancelled a running download
	 * for it; callers read it with getWaitDownLoad.
	 */
	private Video waitVideo = null;
	private DownloadFileService mDownloadFileService;
	/**
	 * Set by the caller; findLittleVideo searches it, and null means no video has a little
	 * counterpart.
	 */
	public List<Video> littleVideos;
	/**
	 * URLs whose thumbnail load started; the contains check keeps each URL at most once, as in
	 * loadList and failList.
	 */
	private List<String> startList = new ArrayList<String>();
	private List<String> loadList = new ArrayList<String>();
	private List<String> failList = new ArrayList<String>();
	
	// 0: normal mode, 1: select/delete mode
	private int mMode = 0;
	/**
	 * Mirrors the selected flags in mode 1; getDeleteFileList hands out this same list, so the
	 * caller sees later changes.
	 */
	private LinkedList<Video> mSelectFiles;
	
	/**
	 * Created in the constructor on the calling thread's looper, with this adapter as its
	 * callback.
	 */
	private Handler mHandler=null;
	private static final String TAG = "RecVideoGridAdapter";
	public RecVideoGridAdapter(Context context,List<Video> list,GridView gridView,ClickItemCallBack callBack){
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mGridView = gridView;
		// The context must be an Activity, or this cast throws ClassCastException.
		mContext = (Activity)context;
		this.callBack = callBack;
		mSelectFiles = new LinkedList<Video>();
		mHandler=new Handler(this);
		
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Expected values are 0 and 1; selection only works in 1, and getView shows the checkbox for
	 * any value other than 0.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}
	
	/**
	 * Clears flags and the list without notifying the grid, so the caller must refresh the views.
	 */
	public void initDeleteMode() {
		mSelectFiles.clear();
		
		for(ListIterator<Video> it = list.listIterator(); it.hasNext(); ) {
			Video v = it.next();
			v.setbSelect(false);
		}
	}
	
	/**
	 * Compares sizes only, so an empty list with nothing selected also counts as all selected.
	 */
	public boolean isSelectAll() {
		return mSelectFiles.size() == list.size();
	}
	
	/**
	 * Clearing first and re-adding every item keeps the list free of duplicates.
	 */
	public void selectDeleteAll(boolean select) {
		mSelectFiles.clear();
		for(ListIterator<Video> it = list.listIterator(); it.hasNext(); ) {
			Video v = it.next();
			v.setbSelect(select);
			
			if(select) {
				mSelectFiles.add(v);
			}
		}
		
		notifyDataSetChanged();
		mGridView.postInvalidate();
	}
	
	public LinkedList<Video> getDeleteFileList() {
		return mSelectFiles;
	}
	
	public void setItemSelected(int pos) {
		// Taps toggle selection only in mode 1.
		if(mMode == 1) {
			Video v = (Video)this.getItem(pos);
			setSelect(v, !this.isSelected(v));
		} 
	}
	  
	private boolean isSelected(Video v) {
		boolean f = false;

		// Outside mode 1 every item reads as unselected, whatever its flag.
		if(mMode == 1) {
			return v.isbSelect() ;
		}
		 
		return f;
	}
	
	private void setSelect(Video v, boolean select) {
		// Returning when nothing changes means a Video is only added when its state goes from
		// unselected to selected, so mSelectFiles never holds it twice.
		if(select == isSelected(v)) {
			return;
		}
		
		if(mMode == 1) {
			v.setbSelect(select);
			if(select) {
				mSelectFiles.add(v);
			} else {
				mSelectFiles.remove(v);
			}
		}
		
		this.notifyDataSetChanged();
		mGridView.postInvalidate();
	}
	
	/**
	 * Kept as the tag of each cell view so recycled views skip the findViewById calls.
	 */
	private class ViewHolder {
		public MyImageView mImageView;
		public TextView mDateView;
		public TextView mTimeView;
		public TextView mSizeView;
		public RoundProgressBar mDownProgress;
		public ImageButton mDownStop;
		public TextView mDoubleVideoView;
		ItemCheckBoxView ivCheckbox;
		int mPositon;
	}
	
	private void initViewHolderViews(ViewHolder mViewHolder,View convertView) {
		mViewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
		mViewHolder.mDateView = (TextView) convertView.findViewById(R.id.iv_date);
		mViewHolder.mTimeView = (TextView) convertView.findViewById(R.id.iv_time);
		mViewHolder.mSizeView = (TextView) convertView.findViewById(R.id.iv_size);
		mViewHolder.mDownProgress = (RoundProgressBar) convertView.findViewById(R.id.video_download);
		mViewHolder.mDownStop = (ImageButton)convertView.findViewById(R.id.video_stop);
		mViewHolder.mDoubleVideoView = (TextView)convertView.findViewById(R.id.double_video_type);
		
		  mViewHolder.ivCheckbox = (ItemCheckBoxView) convertView.findViewById(R.id.check_box);
	      // One listener is shared by every checkbox; it reads the checkbox tag to find its item.
	      mViewHolder.ivCheckbox.setCheckInfoListener(mItemInfo);
	}
	
	/**
	 * The checked look is constant; whether an item is selected is shown by the checkbox being
	 * visible or not.
	 */
	public ItemCheckBoxView.CheckInfoListener mItemInfo = new ItemCheckBoxView.CheckInfoListener() {

	      
	      @Override
	      public boolean isChecked(ItemCheckBoxView mine) {
	          return true;
	     }
	      @Override
          public boolean isVisible(ItemCheckBoxView mine) {
      	  	if(mMode == 0) {
      	  		return false;
      	  	}
      	  	
      	  // getView sets the tag to the position in mode 1; a null tag or a position past the end
      	  // after the list shrank gives false.
      	  Integer posi = (Integer) mine.getTag();
   		  if(posi == null || posi >= RecVideoGridAdapter.this.getCount()) {
      		  return false;
      	  } else {
          		return isSelected((Video)RecVideoGridAdapter.this.getItem(posi));
      	  }
          }
	};
	
	private void initViewHolderListener(ViewHolder mViewHolder){
		mViewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			
			@Override
			public void onMeasureSize(int width, int heigh) {
				mPoint.set(width, heigh);
			}
		});
		// Added once per inflated cell; on a recycled cell the same listener reads the current
		// Video from the view's tag.
		mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Video videoItem = (Video) v.getTag();
				Log.d("Tester", "onClick itemPos=" + videoItem.getPosition());
				if(mMode == 1) {
					if(callBack != null) {
						callBack.itemClick(videoItem.getPosition());
					}
					return;
				}
				
				// name is a field, so the confirm dialog reads its value when the button is
				// pressed; every cell shares it.
				name = videoItem.getName();
				final Video littleVideo = findLittleVideo(name);
				if(littleVideo!=null){
					name = littleVideo.getName();
				}
				// With no download service set, a tap in mode 0 does nothing.
				if(mDownloadFileService != null){
					Log.d("RecVideoGridAdapter","OnClickListener add and start download");
					// A download is still running, so the user must first agree to stop it.
					if(!mDownloadFileService.bDownComplete){
						 new CustomerDialog(mContext).builder().setTitle(mContext.getString(R.string.tip)).setMsg(mContext.getString(R.string.stop_other_download_file))
							.setCancelable(true)	
							.setPositiveButton(mContext.getString(R.string.conform),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDownloadFileService.cancelDownLoad();
									Video oldDownLoad = mDownloadFileService.getDownVideoInfo();
									// A download that ended while the dialog was up is gone:
									// the tapped name is used instead.
									String ss[] = (oldDownLoad != null ? oldDownLoad.getName() : name).split("\\.");
									String head = ss[0].substring(ss[0].length()-1);
									if(!head.equals("V")){
										name = videoItem.getName();
									}
									// Tapping the video that was being downloaded drops any queued
									// video instead of playing anything.
									if(oldDownLoad!= null&&name.equals(oldDownLoad.getName())){
										resetWaitDownLoad();
									}else{
										// With a little counterpart the user picks full-size or
										// little playback; without one the tapped video is queued
										// in waitVideo and not played.
										if(littleVideo!=null){
											new CustomerDialog(mContext).builder().setTitle(mContext.getString(R.string.tip)).setMsg(mContext.getString(R.string.select_video))
											.setCancelable(true)	
											.setPositiveButton(mContext.getString(R.string.gaoqing_video),
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dealVideoItem(videoItem,null);
												}
											}).setNegativeButton(mContext.getString(R.string.liuchang_video), new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dealVideoItem(littleVideo,videoItem);
												}
											}).show();
										}else{
											waitVideo = videoItem;
										}
									}
						    		
								}
						}).setNegativeButton(mContext.getString(R.string.cancel), null).show();
					}else{
						// No download running: offer the full-size or little choice when a
						// counterpart exists, else play the tapped video directly.
						if(littleVideo!=null){
							new CustomerDialog(mContext).builder().setTitle(mContext.getString(R.string.tip)).setMsg(mContext.getString(R.string.select_video))
							.setCancelable(true)	
							.setPositiveButton(mContext.getString(R.string.gaoqing_video),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dealVideoItem(videoItem,null);
								}
							}).setNegativeButton(mContext.getString(R.string.liuchang_video), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dealVideoItem(littleVideo,videoItem);
								}
							}).show();
						}else{
							dealVideoItem(videoItem,null);
						}
					}
					
				}
						
			}
		});
		
		mViewHolder.mDownStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View stopView) {
				if(clickView == null)
					clickView = stopView;
				new CustomerDialog(mContext).builder().setTitle(mContext.getString(R.string.tip)).setMsg(mContext.getString(R.string.cancel_download))
				.setCancelable(true)	
				.setPositiveButton(mContext.getString(R.string.conform),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancels only while the service reports the download as not complete.
						if(mDownloadFileService!=null){
							if(!mDownloadFileService.bDownComplete){
								mDownloadFileService.cancelDownLoad();
							}
						}
						clickView = null;
					}
			}).setNegativeButton(mContext.getString(R.string.cancel), null).show();
			}
		});
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder = null;
		// A new cell gets the height fix when isMachine is set, a holder and its listeners; a
		// recycled cell reuses its holder and listeners.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, parent,false);
			if(CarDvApplication.instance.isMachine){
				FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.grid_item_layout);
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
				params.height = Tools.getGirdItemHeigh();
				frameLayout.setLayoutParams(params);
			}
			mViewHolder = new ViewHolder();
			mViewHolder.mPositon = position;
			initViewHolderViews(mViewHolder,convertView);
			convertView.setTag(mViewHolder);
			initViewHolderListener(mViewHolder);
			
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		 
		// In mode 1 the checkbox tag is set to the position so isVisible can find the item.
		if(mMode == 0) {
			mViewHolder.ivCheckbox.setVisibility(View.INVISIBLE);
		} else {
			mViewHolder.ivCheckbox.invalidate();
			mViewHolder.ivCheckbox.setVisibility(View.VISIBLE);
			mViewHolder.ivCheckbox.setTag(position);
		}

		list.get(position).getName();
		// Stored index is what tap handling and getDownLoadView use to match a cell to its item.
		list.get(position).setPosition(position);
		mViewHolder.mImageView.setTag(list.get(position));
		// Placeholder shown while loading and on failure, cached in memory and on disk, decoded as
		// RGB_565, which uses two bytes per pixel instead of four for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_photo)
		.showImageOnFail(R.drawable.default_photo)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		Video item = list.get(position);
		String thumb = getThumbNailPath(item);
		Log.i(TAG, "thumb = " + thumb);
		ImageLoader.getInstance().displayImage(thumb, mViewHolder.mImageView,options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String url, View v) {
				if(!startList.contains(url)) {
					startList.add(url);
					Log.d("RecVideoGridAdapter", "startList size:"+startList.size());
				}
			}
			
			@Override
			public void onLoadingFailed(String url, View v, FailReason failReason) {
				if(!failList.contains(url)) {
					failList.add(url);
					Log.d("RecVideoGridAdapter", "failList size:"+failList.size());
				}
				// Any failure except running out of memory sends recorder command "0" through
				// NetworkGet; the reply is only logged.
				if(failReason!=null && failReason.getType()!=FailReason.FailType.OUT_OF_MEMORY){
					NetworkGet.netword(mContext, Const.recorder_command+"0", new Success() {
						@Override
						public void run(String result) {
							Log.d("RecVideoGridAdapter", "stop ############################");
						}
					});
				}
			}
			
			@Override
			public void onLoadingComplete(String url, View v, Bitmap loadedImage) {
				if(!loadList.contains(url)) {
					loadList.add(url);
					Log.d("RecVideoGridAdapter", "loadList size:"+loadList.size());
				}
				// A later success removes an earlier failure, so each URL sits in only one of
				// loadList and failList.
				failList.remove(url);
				if(startList.size() == loadList.size()+failList.size()){
					
				}
			}
			
			@Override
			public void onLoadingCancelled(String url, View v) {
				// A cancelled load is forgotten in all three lists.
				startList.remove(url);
				loadList.remove(url);
				failList.remove(url);
			}
		});
		
		String sTime = list.get(position).getTime();
		// getTime must be "date time" with a space; without one arr_datetime[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] arr_datetime = sTime.split(" ");
		mViewHolder.mDateView.setText(arr_datetime[0]);
		mViewHolder.mTimeView.setText(arr_datetime[1]);
		
		mViewHolder.mDoubleVideoView.setVisibility(View.GONE);
		// 1 shows the front label, 2 the back label, any other value leaves the label hidden.
		int doubleVideoType = list.get(position).doubleVideoType;
		if(doubleVideoType == 1){//向前
			mViewHolder.mDoubleVideoView.setVisibility(View.VISIBLE);
			mViewHolder.mDoubleVideoView.setText(R.string.front_video);
		}else if(doubleVideoType == 2){//向后
			mViewHolder.mDoubleVideoView.setVisibility(View.VISIBLE);
			mViewHolder.mDoubleVideoView.setText(R.string.behind_video);
		}
		
		String sSize = list.get(position).getSize();
		// Size is a byte count; a non-numeric string throws NumberFormatException. Example:
		// 5000000 becomes 4882 K and then 4 M, shown as "4M", since integer division truncates and
		// exactly 1024 stays "1024B" because the test is strict.
		long lsize = Long.parseLong(sSize);
		String tSize = "B";
		if(lsize>(1024)){
			lsize = lsize/(1024);
			tSize = "K";
			if(lsize>(1024)){
				lsize = lsize/(1024);
				tSize = "M";
				if(lsize>(1024)){
					lsize = lsize/(1024);
					tSize = "G";
				}
			}
		}
		String lastSize = Long.toString(lsize)+tSize;
		mViewHolder.mSizeView.setText(lastSize);
		
		int iProgress = list.get(position).getProgress();
		// -1 or 100 and above hides the ring and stop button; updateDownLoadView applies the same
		// rule.
		if(iProgress==-1 || iProgress>=100){
			mViewHolder.mDownProgress.setVisibility(View.GONE);
			mViewHolder.mDownStop.setVisibility(View.GONE);
		}else{
			mViewHolder.mDownProgress.setVisibility(View.VISIBLE);
			mViewHolder.mDownStop.setVisibility(View.VISIBLE);
			mViewHolder.mDownProgress.setProgress(iProgress);
		}
		return convertView;
	}
	private String name;
	/**
	 * Plays the first video; when it is a little video, the second one is the
	 * full-size video it belongs to.
	 */
	private void dealVideoItem(Video littleVideo,Video videoItem){
		//局域网视频或SD卡视频
		String videoName = littleVideo.getName();
		// The first argument is what gets played; the second is only used when the first is a
		// little video.
		String videoPath = littleVideo.pathOnSever();
		String localPath = Const.VIDEO_PATH+videoName;
		File file = new File(localPath);
		Log.d("RecVideoGridAdapter", "file length："+file.length()+", file size:"+littleVideo.getSize());
		//如果手机文件已经存在，就播放本地文件
		if(file.exists()&&file.length()==Long.parseLong(littleVideo.getSize())){
			videoPath = ImageDownloader.Scheme.FILE.wrap(localPath);
					DV_VidoPlayerActivity.start(mContext,
					videoPath, videoName, littleVideo.getPosition(), false);
		}else{
			//网络上获取视频流
			PreferenceManager.getDefaultSharedPreferences(mContext);
			Video video = littleVideo;
			// For a little video the player gets the full-size Video and its position along with
			// the little video's path and name.
			if(littleVideo.isLittleVideo()){
				video = videoItem;
			}
			if(littleVideo.isLittleVideo()){
				DV_VidoPlayerActivity.start(mContext,videoPath,videoName,videoItem.getPosition(), false, false, videoItem);
			}else{
					DV_VidoPlayerActivity.start(mContext,videoPath,videoName,video.getPosition(), false, false, video);
			}
		
		}
	}
	
	/**
	 * True only when a service is set and its download is not complete.
	 */
	private boolean downloadServiceIsWork(){
		boolean result = false;
		if(mDownloadFileService != null){
			if(!mDownloadFileService.bDownComplete){
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 查找双录视频的另一个视频
	 * @param bigVideoName name of the full-size video
	 * @return the matching little video, or null
	 */
	private Video findLittleVideo(String bigVideoName){
		//得到大视频的名字
		String serverValue = bigVideoName.replace(".MOV", "");
		
		// Both names lose every ".MOV", and the first little video whose name contains the big
		// name wins: "REC01.MOV" becomes "REC01" and matches "REC01S.MOV". Order of littleVideos
		// decides ties.
		if(littleVideos!=null){
		for (Video video : littleVideos) {
			String littelVideoName = video.getName();
			//得到小视频的名字
			littelVideoName = littelVideoName.replace(".MOV", "");
			//判断是否存在包含关系
			boolean isNameContainer = littelVideoName.contains(serverValue);
			if(isNameContainer){
				return video;
			}
			
		}
		}
		return null;
	}
	
	/**
	 * 更新下载进度
	 */
	public void updateDownLoadView(int position, int value) {
		int offset = mGridView.getFirstVisiblePosition();
		// Index of the child where the search for the cell starts, clamped at 0: position 10 with
		// first visible 4 starts at child 8.
		int visibleItemIndex = position + 2 - offset;
		if(visibleItemIndex <= 0) {
			visibleItemIndex = 0;
		}
		View v = getDownLoadView(position, visibleItemIndex);
		if (v != null) {
			ViewHolder hold = (ViewHolder) v.getTag();
			// Progress is read from the list item, so the caller must update the Video before
			// calling.
			int iProgress = list.get(position).getProgress();
			if(iProgress==-1 || iProgress>=100){
				hold.mDownProgress.setVisibility(View.GONE);
				hold.mDownStop.setVisibility(View.GONE);
			}else{
				hold.mDownProgress.setVisibility(View.VISIBLE);
				hold.mDownStop.setVisibility(View.VISIBLE);
				hold.mDownProgress.setProgress(iProgress);
			}
		}
	}
	/**
	 * 获取正在下载的视图
	 */
	private View getDownLoadView(int position, int startPos) {
		View v = null;
		int nCount = mGridView.getChildCount();
		// A start index at or past the child count finds nothing and returns null.
		if (nCount > startPos) {
			for (int i = startPos; i < nCount; i++) {
				v = mGridView.getChildAt(i);
				if (v != null) {
					Object viewHolder = v.getTag();
					if (viewHolder instanceof ViewHolder) {
						try {
							// The Video tagged on the thumbnail carries the position set in
							// getView; a failure here is logged and the scan goes on.
							Video video = (Video) ((ViewHolder) viewHolder).mImageView.getTag();
							int temp = video.getPosition();
							if (position == temp) {
								return v;
							}
						} catch (Exception e) {
							Log.e(TAG, "getDownLoadView :" + e.getMessage());
						}
					}
				}
			}
		}
		return null;
	}
	
	 
	private String getThumbNailPath(Video item) {
		String videApth = item.pathOnSever();
		// Thumbnail URL is the server video path with a fixed query appended.
		return videApth + "?custom=1&cmd=4001";
	}

	private class HeaderViewHolder {
		public TextView mTextView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.grid_header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		// Header text is the date of the item at this position.
		mHeaderHolder.mTextView.setText(list.get(position).getDate());

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Items with the same section id share one header.
		return list.get(position).getSection();
	}
	
	public Video getWaitDownLoad(){
		return waitVideo;
	}
	/**
	 * Clears the queued video.
	 */
	public void resetWaitDownLoad(){
		 waitVideo = null;
	}
	
	public void setDownLoadService(
			DownloadFileService downloadFileService) {
		this.mDownloadFileService = downloadFileService;
		
	}
	
	private void startRecord(){
		// Removing first keeps only one pending message, sent 15 s after the latest call.
		mHandler.removeMessages(START_RECORD_MESSAGE);
		mHandler.sendEmptyMessageDelayed(START_RECORD_MESSAGE, 15000L);
	}
	
	public void removeAllMessage(){
		// Cancels a pending message so the delayed command is not sent.
		mHandler.removeMessages(START_RECORD_MESSAGE);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case START_RECORD_MESSAGE:
			// Sends recorder command "1"; the reply is ignored and the message always counts as
			// handled.
			NetworkGet.netword(mContext, Const.recorder_command+"1", new Success() {
				
				@Override
				public void run(String result) {
				}
			});
			break;

		default:
			break;
		}
		return true;
	}
}
