/*
 * Shows a camera device's recorded videos and photos in a two-page pager, loads their list over
 * HTTP, and follows video downloads run by a bound service. A pull-down refresh first sends a
 * recorder command, then fetches the SD-card file list as XML. The list is split into normal,
 * locked, short videos and photos, and normal videos are sorted, given date sections and shown in
 * a grid adapter. The download service reports progress through a callback that posts messages to
 * a Handler, which updates the matching grid item; a finished file is added to the media store and
 * the next queued download starts. Edit mode selects and deletes videos on the device, and
 * "pictureChange" broadcasts redraw the photo page summaries.
 */
package com.teltelix.sportdv.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.LocalPhotoThumbNailActivity;
import com.teltelix.sportdv.activity.LocalVideoThumbNailActivity;
import com.teltelix.sportdv.activity.LockVideoActivity;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.activity.RecPhotoThumbNailActivity;
import com.teltelix.sportdv.adapter.CommonPagerAdapter;
import com.teltelix.sportdv.adapter.RecVideoGridAdapter;
import com.teltelix.sportdv.adapter.RecVideoGridAdapter.ClickItemCallBack;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.entity.Item;
import com.teltelix.sportdv.entity.Photo;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.service.DownloadFileService.MyBinder;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.ToastUtils;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.utils.XmlParserModel;
import com.teltelix.sportdv.utils.YMComparator;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.widget.stickygridheaders.PullToRefreshGridHeadersView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.videolan.vlc.AudioServiceController;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import org.xmlpull.v1.XmlPullParser;

/**
 * Handles clicks on its own tabs and buttons, and page changes of its own pager.
 */
public class ResGroupFragment extends Fragment implements OnPageChangeListener,
		OnClickListener {
	static final String TAG = "ResGroupFragment";
	/**
	 * Static, so section numbers keep growing across refreshes and across instances; sectionMap
	 * keeps the number already given to each date string.
	 */
	private static int section = 1;
	/**
	 * Message codes for DownloadHandler; registerMessage picks one from the progress value the
	 * service reports.
	 */
	private static final int DOWNLOAD_UPDATE_PREGRESS = 1;
	private static final int DOWNLOAD_SUCESS = 2;
	private static final int DOWNLOAD_FAILED = 3;
	private static final int DOWNLOAD_SERVICE_SUCESS = 4;
	private static final int DOWNLOAD_SERVICE_CANCEL = 5;
	private TextView mTabItemVideo, mTabItemImage;
	private ViewPager vpContent;
	private List<View> views;
	private int curPosition;
	/**
	 * Raw entries from the last parsed file list, cleared and refilled on each load; onResume
	 * refreshes automatically only while it is null or empty.
	 */
	private List<Video> list;
	private List<Photo> imgList;

	private View mainView;
	private View videoThumbNailView;
	private View vPhotoListView;

	private RecVideoGridAdapter mVideoAdapter;

	private List<Video> videoList;
	private List<Video> littleVideolist;
	private List<Video> lockVideoList;
	private LinearLayout btn_back;
	private PullToRefreshGridHeadersView mPullRefreshGridView;
	private GridView mGridView;
	private ImageView mPreviewButton;
	private ImageView mImg_right;
	private TextView mTxt_right;
	private LinearLayout mBottom_bar;
	private TextView mTxt_cancel;
	private TextView mTxt_delete;
	private boolean isEditMode = false;
	private ImageView ivMenu;
	private ImageView ivCollect;
	private ImageView rlLocalVideo;
	private ImageView lockVideoView;
	private TextView tvCollectSize;
	private LinearLayout lCollect;
	private LinearLayout lEmpty;
	private ImageView ivVideoUnder;
	private ImageView ivImageUnder;
	private float screenWidth;
	private Button downloadButton;
	private Button lockButton;
	private MainSlidingActivity slideActivity;
	public static final String PHOTO_LIST = "phont_list";
	private ContentValues values;
	/**
	 * Entry being built by the XML parser; each File start tag replaces it, and the child tags
	 * fill it.
	 */
	private Video video;

	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private DownloadFileService mDownloadFileService;
	private BroadcastReceiver picChangeReceiver;
	private DownloadHandler downloadHandler = new DownloadHandler();
	/**
	 * Time of the last successful load; pulls within 60 seconds of it send no request.
	 */
	private long mPullTime = 0;
	private MediaPlayer player;

	private long duration;
	private String fileName;
	/**
	 * True between onPause and the next onCreateView or onResume; updateProgress drops every
	 * update while it is set.
	 */
	private boolean bPause = false;

	public ResGroupFragment() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabItemVideo:
		case R.id.tabItemImage:
			// The tab's tag holds its page index as text ("0" or "1"); Integer.parseInt throws if
			// the tag is not a number.
			String str = (String) v.getTag();
			int newPosition = Integer.parseInt(str);
			// move animates from the old curPosition, so curPosition is updated only after it.
			move(newPosition);
			vpContent.setCurrentItem(newPosition);
			curPosition = newPosition;
			break;
		case R.id.preview:
			// Nothing happens while the list is refreshing. The button is disabled for 3 seconds
			// so repeated taps do not send the mode change again in that window.
			if (!backPressInValide()) {
				mPreviewButton.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mPreviewButton.setEnabled(true);
					}
				}, 3000);
				String uri = Const.videoModeChange;
				// The live player opens only from the request's success callback; the response
				// text is not checked.
				NetworkGet.netword(getActivity(), uri, new Success() {

					@Override
					public void run(String t) {
						DV_VidoPlayerActivity.start(CarDvApplication
								.getInstance(), DeviceSingleton.getSingleton()
								.livingAddress(), null, 0, true);
					}
				});
			}
			break;
		case R.id.btn_back:
			if (!backPressInValide())
				getActivity().finish();
			break;
		case R.id.menu_select:
			slideActivity.showLeftRightSlidingMenu();
			break;
		case R.id.down_button:
			final Intent intent = new Intent(getActivity(),
					LocalVideoThumbNailActivity.class);
			startActivity(intent);
			break;
		case R.id.lock_button:
			Intent lockVideo = new Intent(getActivity(),
					LockVideoActivity.class);
			// The locked list goes into the Intent only when it has entries; otherwise the
			// activity starts without the extra.
			if (lockVideoList.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("lockedVideo",
						(Serializable) lockVideoList);
				lockVideo.putExtras(bundle);
				startActivity(lockVideo);
			} else {
				startActivity(lockVideo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * With newSelect true the pager is added to the sliding menu's ignored views so its swipes are
	 * not taken by the menu; false removes it again. Nothing is done when the fragment has no
	 * activity.
	 */
	private void addIgnoredView(View view, boolean newSelect) {
		MainSlidingActivity activity = (MainSlidingActivity) getActivity();

		if (newSelect) {
			if (activity != null) {
				activity.getLeftRightSlidingMenu().addIgnoredView(view);
			}
		} else {
			if (activity != null) {
				activity.getLeftRightSlidingMenu().removeIgnoredView(view);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Tab clicks already call move and set curPosition, so the animation runs here only for
		// swipes.
		if (curPosition != position) {
			move(position);
			curPosition = position;
		}
		// Page 0 is the video grid and page 1 the photo page, matching the order views was filled
		// in initViews.
		if (position == 0) {
			ivVideoUnder.setVisibility(View.VISIBLE);
			ivImageUnder.setVisibility(View.GONE);
			addIgnoredView(vpContent, false);
		} else {
			ivVideoUnder.setVisibility(View.GONE);
			ivImageUnder.setVisibility(View.VISIBLE);
			addIgnoredView(vpContent, true);
			updateRecPhotoViewState();
			updateCollectViewState();
		}
	}

	/**
	 * Merges photo names waiting in the device singleton into imgList, then shows the last photo's
	 * thumbnail and time and the photo count on the photo page.
	 */
	private void updateRecPhotoViewState() {
		String sLastTime;
		int langType = (int) SPUtil.get(getActivity(),
				SettingKey.device_luaguage, 0);
		int iSize = 0;
		// Language setting 0 uses a fixed English label; any other value uses the string resource.
		if (langType == 0)
			sLastTime = "Recent time:";
		else
			sLastTime = getResources().getString(R.string.recent_photo_time);
		// With no photos the path stays the folder URL, the label has no time and the count is 0.
		String path = Const.hostString + "/CARDV/PHOTO/";
		ArrayList<Photo> addtional = DeviceSingleton.getSingleton().pictureNamesList;
		if (addtional.size() > 0) {
			for (Photo model : addtional) {
				if (imgList == null)
					imgList = new ArrayList<Photo>();
				imgList.add(model);
			}
			// The pending list is cleared after the merge so the same photos are not added again
			// on the next call.
			addtional.clear();
		}
		if (imgList != null && imgList.size() > 0) {
			iSize = imgList.size();
			// The last entry is shown: with 3 photos, iSize is 3 and index 2 gives the time and
			// name.
			sLastTime += imgList.get(iSize - 1).getTime();
			path += imgList.get(iSize - 1).getName();
		}
		ImageView ivVideoTitle = (ImageView) vPhotoListView
				.findViewById(R.id.video_titleimg);
		DisplayImageOptions options = Utils.getDisplatOption();
		ImageLoader.getInstance().displayImage(path, ivVideoTitle, options);
		TextView tvPhotoTime = (TextView) vPhotoListView
				.findViewById(R.id.photo_time);
		tvPhotoTime.setText(sLastTime);
		TextView tvPhotoSize = (TextView) vPhotoListView
				.findViewById(R.id.photo_count);
		String sSize = Integer.toString(iSize)
				+ getResources().getString(R.string.photo_unit);
		tvPhotoSize.setText(sSize);
	}

	/**
	 * Reads the local album folder; File.list returns null when the folder is missing, which
	 * counts as 0 photos and shows the default image.
	 */
	public void updateCollectViewState() {
		String sPath = null;
		File f = new File(Const.ALBUM_PATH);
		String[] names = f.list();
		int len = 0;
		if (names != null) {
			len = names.length;
		}
		if (len > 0) {
			sPath = Const.ALBUM_PATH + names[len - 1];
			String imageUrl = ImageDownloader.Scheme.FILE.wrap(sPath);
			ImageLoader.getInstance().displayImage(imageUrl, ivCollect,
					Utils.getDisplatOption());
		} else {
			ivCollect.setImageResource(R.drawable.default_photo);
		}
		String sLen = Integer.toString(len);
		tvCollectSize.setText(sLen
				+ getResources().getString(R.string.photo_unit));
	}

	/**
	 * Drops the given photos from imgList, but only those whose name contains ".JPG", then redraws
	 * the photo summary.
	 */
	public void removeDeletePhotos(List<Photo> list) {
		if (imgList != null) {
			for (Photo photo : list) {
				if (photo.getName().contains(".JPG")) {
					imgList.remove(photo);
				}
			}
		}
		updateRecPhotoViewState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Resources res = getActivity().getResources();
		CarDvApplication.UpdateLanguage(res);
		bPause = false;
		// mainView is kept across view recreations and only detached from its old parent, because
		// a View can have just one parent. initViews runs only on the first inflate.
		if (mainView != null) {
			final ViewGroup parent = (ViewGroup) mainView.getParent();
			if (parent != null) {
				parent.removeView(mainView);
			}
		} else {
			mainView = inflater.inflate(R.layout.fragment_res_group, container,
					false);
			initViews(mainView, inflater);
		}
		// Lists are created here if still null, so later handlers can call size() on them.
		if (imgList == null) {
			imgList = new ArrayList<Photo>();
		}
		if (videoList == null) {
			videoList = new ArrayList<Video>();
		}
		if (lockVideoList == null) {
			lockVideoList = new ArrayList<>();
		}
		// slideActivity must be set before any refresh, since startLoadResourcePage and refreshEnd
		// use its sliding menu.
		slideActivity = (MainSlidingActivity) getActivity();
		registerPictureReceiver();
		// Wires the edit-mode controls; initEditView only does so when not in edit mode and not on
		// the photo page.
		initEditView();
		return mainView;
	}

	@Override
	public void onPause() {
		bPause = true;
		// The audio service is unbound while paused and bound again in onResume.
		AudioServiceController.getInstance().unbindAudioService(getActivity());
		// The callback is removed while paused. The running download, when still listed, is
		// marked with 200 and its view with 100.
		if (mDownloadFileService != null) {
			mDownloadFileService.removeDownloadCallBack();
			Video downVideo = mDownloadFileService.getDownVideoInfo();
			if (mVideoAdapter != null && downVideo != null) {
				// The running download may no longer be in the list; a position below 0 leaves
				// every item untouched.
				int pos = getVideoListPosition(downVideo);
				if (pos >= 0) {
					videoList.get(pos).setProgress(200);
					mVideoAdapter.updateDownLoadView(pos, 100);
				}
			}
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unBindPictureReceiver();
		// unbindService throws when the connection is not bound, so the error is caught and only
		// logged.
		try {
			getActivity().unbindService(connection);
		} catch (Exception e) {
			Log.e("TAG", e.getMessage());
		}
	}

	@Override
	public void onResume() {
		bPause = false;
		AudioServiceController.getInstance().bindAudioService(getActivity());
		MainSlidingActivity ms = (MainSlidingActivity) getActivity();
		Fragment mCurrentFragment = ms.getCurrentFragment();
		super.onResume();
		// Refreshes automatically only when nothing has been loaded yet and this fragment is the
		// current one or none is current.
		if ((list == null || list.size() == 0)
				&& (this == mCurrentFragment || mCurrentFragment == null)) {
			try {
				boolean autoRefresh = DeviceSingleton.getSingleton().canStartRecord;
				// The refresh starts only when the device singleton's canStartRecord flag is set;
				// any refresh in progress is ended first.
				if(autoRefresh){
					mPullRefreshGridView.onRefreshComplete();
					mPullRefreshGridView.autoRefresh();
				}
			} catch (Exception e) {
				Log.e("ResGroupFragment", "autoRefresh" + e.getMessage());
			}
		}
		// On the photo page, photos that arrived while away are merged and shown.
		if (curPosition == 1
				&& DeviceSingleton.getSingleton().pictureNamesList.size() > 0)
			updateRecPhotoViewState();
		// The post-format flag is consumed once: edit mode is hidden, and, if a list was loaded,
		// the video, photo and locked lists are emptied. The grid gets a new adapter over the
		// emptied video list.
		if (DeviceSingleton.getSingleton().isAfterFormat) {
			DeviceSingleton.getSingleton().isAfterFormat = false;
			hideEditView();
			if (list != null && list.size() > 0) {
				if (videoList != null && videoList.size() > 0) {
					videoList.clear();
					mVideoAdapter = new RecVideoGridAdapter(getActivity(),
							videoList, mGridView, itemCallBack);
					if (littleVideolist != null)
						mVideoAdapter.littleVideos = littleVideolist;
					mGridView.setAdapter(mVideoAdapter);
				}
				if (imgList != null && imgList.size() > 0) {
					imgList.clear();
					updateRecPhotoViewState();
				}
				if (lockVideoList != null && lockVideoList.size() > 0) {
					lockVideoList.clear();
				}
			}
		}
		// onPause removed the download callback, so it is registered again here when the service
		// is bound.
		if(mDownloadFileService != null) {
			registerMessage();
		}
	}

	/**
	 * The edit button starts hidden; move and loadResourcePage show it once there are videos on
	 * the video page.
	 */
	private void initEditView() {
		if (!isEditMode && curPosition != 1) {
			mImg_right = (ImageView) mainView.findViewById(R.id.right_menu);
			mImg_right.setVisibility(View.GONE);
			mImg_right.setImageResource(R.drawable.edit_menu);
			mImg_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit mode is entered only when there is at least one video; the adapter
					// switches to mode 1 and the bottom bar appears.
					if (videoList.size() != 0) {
						isEditMode = true;
						mVideoAdapter.setMode(1);
						mImg_right.setVisibility(View.GONE);
						mTxt_right.setVisibility(View.VISIBLE);
						mBottom_bar.setVisibility(View.VISIBLE);
						mTxt_right.setText(R.string.select_all);
						mVideoAdapter.initDeleteMode();
						mVideoAdapter.notifyDataSetChanged();
						changeLayoutWhenEdit(true);
					}
				}
			});
			mTxt_right = (TextView) mainView.findViewById(R.id.right_txt);
			mTxt_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles between selecting every item and none, and sets the label to the
					// action the next tap will do.
					if (mVideoAdapter.isSelectAll()) {
						mVideoAdapter.selectDeleteAll(false);
						mTxt_right.setText(R.string.select_all);
					} else {
						mVideoAdapter.selectDeleteAll(true);
						mTxt_right.setText(R.string.select_none);
					}
				}
			});
			mBottom_bar = (LinearLayout) mainView.findViewById(R.id.bottom_bar);
			mTxt_cancel = (TextView) mainView.findViewById(R.id.txt_cancel);
			mTxt_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves edit mode: adapter mode 0, selection cleared, bottom bar hidden and
					// layout margins restored.
					isEditMode = false;
					mVideoAdapter.setMode(0);
					mImg_right.setVisibility(View.VISIBLE);
					mTxt_right.setVisibility(View.GONE);
					mTxt_right.setText(R.string.select_all);
					mVideoAdapter.selectDeleteAll(false);
					mBottom_bar.setVisibility(View.GONE);
					changeLayoutWhenEdit(false);
				}
			});
			mTxt_delete = (TextView) mainView.findViewById(R.id.txt_delete);
			mTxt_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final LinkedList<Video> selectFiles = mVideoAdapter
							.getDeleteFileList();
					// The confirm dialog opens only when at least one video is selected.
					if (selectFiles != null && selectFiles.size() > 0) {
						new CustomerDialog(ResGroupFragment.this.getActivity())
								.builder()
								.setTitle(
										getResources().getString(
												R.string.delete_video_title))
								.setMsg(
										getResources().getString(
												R.string.delete_video_content))
								.setCancelable(false)
								.setPositiveButton(
										getResources().getString(
												R.string.conform),
										new OnClickListener() {
											public void onClick(View v) {
												// Each selected video gets its own delete request,
												// and each response is handled on its own.
												for (final Video video : selectFiles) {
													deleteFile(video);
												}
											}
										})
								.setNegativeButton(
										getResources()
												.getString(R.string.cancel),
										new OnClickListener() {
											public void onClick(View v) {
											}
										}).show();
					}
				}

			});
		}
	}

	/**
	 * Asks the device to delete a file by sending its server path with "?del=1". The reply is
	 * either the literal "Delete file ok" or XML whose status must equal Const.Success; only then
	 * is the video removed from the list. An empty or null reply changes nothing.
	 */
	private void deleteFile(final Video video) {
		String lastsString = video.pathOnSever();
		String sDelUrl = lastsString + "?del=1";
		NetworkGet.netword(getActivity(), sDelUrl, new Success() {

			@Override
			public void run(String t) {
				if (!TextUtils.isEmpty(t)) {
					if (t.equals("Delete file ok")) {
						if (videoList.contains(video)) {
							videoList.remove(video);
							// When the last video is gone, edit mode ends and the edit controls
							// are hidden, since there is nothing left to select.
							if (videoList.size() == 0) {
								isEditMode = false;
								mVideoAdapter
										.setMode(0);
								mImg_right.setVisibility(View.GONE);
								mTxt_right.setVisibility(View.GONE);
								mBottom_bar.setVisibility(View.GONE);
								changeLayoutWhenEdit(false);
							}
							mVideoAdapter.notifyDataSetChanged();
						}
					} else {
						// Any other non-empty reply is read as XML, and its status decides whether
						// the delete succeeded.
						XmlParserModel model = new XmlParserModel(t);
						if (model.getStatus().equals(Const.Success)) {
							if (videoList.contains(video)) {
								videoList.remove(video);
								if (videoList.size() == 0) {
									isEditMode = false;
									mVideoAdapter
											.setMode(0);
									mImg_right.setVisibility(View.GONE);
									mTxt_right.setVisibility(View.GONE);
									mBottom_bar.setVisibility(View.GONE);
									changeLayoutWhenEdit(false);
								}
								mVideoAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Leaves edit mode and hides its controls without clearing the adapter's selection.
	 */
	private void hideEditView() {
		isEditMode = false;
		mImg_right.setVisibility(View.GONE);
		mTxt_right.setVisibility(View.GONE);
		mBottom_bar.setVisibility(View.GONE);
		if (mVideoAdapter != null)
			mVideoAdapter.setMode(0);
		changeLayoutWhenEdit(false);
	}

	/**
	 * Raises the grid and preview button above the edit bar while editing. Layout margins are in
	 * pixels, so the values do not scale with screen density.
	 */
	private void changeLayoutWhenEdit(boolean isEdit) {
		RelativeLayout.LayoutParams pullParams = (RelativeLayout.LayoutParams) mPullRefreshGridView
				.getLayoutParams();
		RelativeLayout.LayoutParams prevParams = (RelativeLayout.LayoutParams) mPreviewButton
				.getLayoutParams();
		if (isEdit) {
			pullParams.bottomMargin = 85;
			prevParams.bottomMargin = 90;
		} else {
			prevParams.bottomMargin = 10;
			pullParams.bottomMargin = 5;
		}
		mPullRefreshGridView.setLayoutParams(pullParams);
		mPreviewButton.setLayoutParams(prevParams);
	}

	@SuppressLint("InflateParams")
	private View initViews(View mainView, LayoutInflater inflater) {
		mTabItemVideo = (TextView) mainView.findViewById(R.id.tabItemVideo);
		mTabItemVideo.setOnClickListener(this);
		mTabItemImage = (TextView) mainView.findViewById(R.id.tabItemImage);
		mTabItemImage.setOnClickListener(this);
		btn_back = (LinearLayout) mainView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		ivVideoUnder = (ImageView) mainView
				.findViewById(R.id.underline);
		ivImageUnder = (ImageView) mainView
				.findViewById(R.id.underline1);
		// Screen width in pixels, used by move to place the tab underline.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		vpContent = (ViewPager) mainView.findViewById(R.id.newContent);
		ivMenu = (ImageView) mainView.findViewById(R.id.menu_select);
		ivMenu.setOnClickListener(this);
		mPreviewButton = (ImageView) mainView.findViewById(R.id.preview);
		mPreviewButton.setOnClickListener(this);

		// The pages are inflated without a parent; the pager adapter adds them.
		videoThumbNailView = inflater.inflate(R.layout.video_list, null);
		mPullRefreshGridView = (PullToRefreshGridHeadersView) videoThumbNailView
				.findViewById(R.id.pull_refresh_grid);
		if (mPullRefreshGridView != null) {
			mGridView = mPullRefreshGridView.getRefreshableView();
			mGridView.requestFocus();
			mGridView.setFocusable(true);
			mGridView.setFocusableInTouchMode(true);
		}

		// Only a pull-down starts a load; a pull-up does nothing.
		mPullRefreshGridView
				.setOnRefreshListener(new OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						startLoadResourcePage(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
					}
				});
		rlLocalVideo = (ImageView) videoThumbNailView
				.findViewById(R.id.download_icon);
		rlLocalVideo.setOnClickListener(this);
		downloadButton = (Button) videoThumbNailView
				.findViewById(R.id.down_button);
		downloadButton.setOnClickListener(this);
		// 加锁视频icon
		lockVideoView = (ImageView) videoThumbNailView
				.findViewById(R.id.download_icon1);
		lockVideoView.setOnClickListener(this);
		lockButton = (Button) videoThumbNailView.findViewById((R.id.lock_button));
		lockButton.setOnClickListener(this);
		vPhotoListView = inflater.inflate(R.layout.photo_list, null);
		// The order of this list sets the page indices.
		views = new ArrayList<View>();
		views.add(videoThumbNailView);
		views.add(vPhotoListView);
		lCollect = (LinearLayout) vPhotoListView.findViewById(R.id.collect);
		lCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LocalPhotoThumbNailActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		ivCollect = (ImageView) vPhotoListView.findViewById(R.id.video_collect);
		tvCollectSize = (TextView) vPhotoListView.findViewById(R.id.collect_size);
		vpContent.setAdapter(new CommonPagerAdapter(views));
		vpContent.setOnPageChangeListener(this);
		LinearLayout layout = (LinearLayout) vPhotoListView
				.findViewById(R.id.ll_layout);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RecPhotoThumbNailActivity.class);
				// imgList is put into the Intent as Serializable, so it must stay a serializable
				// list such as ArrayList.
				intent.putExtra(PHOTO_LIST, (Serializable) imgList);
				startActivityForResult(intent, 2);
			}
		});
		return mainView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is bound each time the fragment is created. It is unbound in onDestroy.
		Intent intent = new Intent(getActivity(), DownloadFileService.class);
		// BIND_AUTO_CREATE starts the download service if it is not running; the connection
		// callback then stores it.
		getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * A "pictureChange" broadcast whose extra is true redraws the local album summary; false or a
	 * missing extra redraws the device photo summary.
	 */
	private void registerPictureReceiver() {
		picChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean local = intent.getBooleanExtra("pictureChange", false);
				if (local) {
					updateCollectViewState();
				} else
					updateRecPhotoViewState();
			}
		};
		IntentFilter iFilter = new IntentFilter("pictureChange");
		getActivity().registerReceiver(picChangeReceiver, iFilter);
	}

	private void unBindPictureReceiver() {
		if (picChangeReceiver != null)
			getActivity().unregisterReceiver(picChangeReceiver);
	}

	/**
	 * Slides the tab underline by a quarter screen width per page. Example: a 1080-pixel-wide
	 * screen gives 270, so page 0 to page 1 animates from 0 to 270 pixels, and setFillAfter keeps
	 * it there.
	 */
	public void move(int newPosition) {
		float distance = screenWidth / 4;
		TranslateAnimation animation = new TranslateAnimation(curPosition
				* distance, newPosition * distance, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		ivVideoUnder.setAnimation(animation);
		ivImageUnder.startAnimation(animation);
		// On the video page the edit button comes back if there are videos and no edit is running;
		// on the photo page edit mode is left.
		if (newPosition == 0) {
			if (videoList != null && videoList.size() > 0 && !isEditMode)
				mImg_right.setVisibility(View.VISIBLE);
		} else
			hideEditView();
	}

	private void startLoadResourcePage(boolean tryAgain) {
		// block the sliding menu while the list is refreshing
		slideActivity.getLeftRightSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// A pull within 60 seconds of the last load sends no request and only ends the refresh
		// after 1.5 seconds; for example, a pull 30 seconds after a load is throttled.
		if (System.currentTimeMillis() - mPullTime < 60000) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshEnd();
				}
			}, 1500);
		} else {
			// While the device is recording, the list is not loaded; a toast is shown and the
			// refresh ends.
			if (DeviceSingleton.getSingleton().isRecording()) {
				ToastUtils.show(getActivity(), "请先停止录像");
				refreshEnd();
			} else {
				// Sends the recorder command with "0" and loads the file list only if the device
				// answers with a result or a "go on" reply; otherwise a toast is shown and the
				// refresh ends.
				NetworkGet.netword(getActivity(), Const.recorder_command + "0",
						new Success() {

							@Override
							public void run(String e) {
								XmlParserModel xmlModel = new XmlParserModel(e);
								boolean result;
								result = xmlModel.isResult();
								if (result
										|| xmlModel.isRespGoon()) {
									loadResourcePage();
								} else {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.operation_sep),
											Toast.LENGTH_SHORT).show();
									refreshEnd();
								}
							}
						});
			}
		}
	}

	/**
	 * Loads the file list from the device's SD card and sorts the entries
	 * into normal, locked and short videos and photos.
	 */
	private void loadResourcePage() {
		NetworkGet.netword(getActivity(), Const.chakanSD_file_url,
				new Success() {

					@Override
					public void run(String e) {
						// The same list object is reused and emptied on each load.
						if (list == null) {
							list = new ArrayList<Video>();
						} else {
							list.clear();
						}

						// An empty or null reply ends the refresh, leaving list empty and the
						// other lists unchanged.
						if (e == null || e.trim().equals("")) {
							refreshEnd();
						} else {
							ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
									e.getBytes());
							XmlPullParser parser = Xml.newPullParser();
							try {
								parser.setInput(tInputStringStream, "UTF-8");
								int type = parser.getEventType();
								StringBuffer stringBuffer = null;
								// Walks the XML events: a File tag starts a new entry, child tags
								// fill its fields, and the entry joins list only when its ATTR tag
								// is read.
								while (type != XmlPullParser.END_DOCUMENT) {
									switch (type) {
									case XmlPullParser.START_TAG:
										String startName = parser.getName();
										if ("File".equals(startName)) {
											stringBuffer = new StringBuffer();
											video = new Video();
										} else if ("NAME".equals(startName)) {
											String NAME = parser.nextText();
											video.setName(NAME);
											stringBuffer.append(" " + NAME
													+ " ");
											// The part before the first dot is the stem and its
											// last character classifies the file: "ABC1V.MP4"
											// gives "V", a short video; "A" and "B" set
											// doubleVideoType 1 and 2. A name starting with a dot
											// gives an empty stem, and substring then throws,
											// which the catch below turns into an ended refresh.
											String nameString = NAME
													.split("\\.")[0];
											String lastString = nameString
													.substring(nameString
															.length() - 1);
											Log.i(TAG, nameString + "last"
													+ lastString);
											if (!lastString.equals("V")) {
												video.setLittleVideo(false);
											} else {
												video.setLittleVideo(true);
											}
											if (lastString.equals("A")) {
												video.doubleVideoType = 1;
											} else if (lastString.equals("B")) {
												video.doubleVideoType = 2;
											}
										} else if ("FPATH".equals(startName)) {
											String FPATH = parser.nextText();
											video.setFpath(FPATH);
											stringBuffer.append(" " + FPATH
													+ " ");
										} else if ("SIZE".equals(startName)) {
											String SIZE = parser.nextText();
											video.setSize(SIZE);
											stringBuffer.append(" " + SIZE
													+ " ");
										} else if ("TIMECODE".equals(startName)) {
											String TIMECODE = parser.nextText();
											video.setTimecode(TIMECODE);
											stringBuffer.append(" " + TIMECODE
													+ " ");
										} else if ("TIME".equals(startName)) {
											String TIME = parser.nextText();
											video.setTime(TIME);
											// The date string used for grouping is derived from
											// TIME by paserTimeToYM.
											String DATE = paserTimeToYM(TIME);
											video.setDate(DATE);
											stringBuffer.append(" " + TIME
													+ " ");
										} else if ("ATTR".equals(startName)) {
											String ATTR = parser.nextText();
											video.setAttr(ATTR);
											stringBuffer.append(" " + ATTR
													+ " ");
											list.add(video);
										}
										// Status is checked outside the chain above; any value
										// other than Const.Success ends the refresh and returns,
										// leaving the sorted lists as they were.
										if ("Status".equals(startName)) {
											String status = parser.nextText();
											if (!Const.Success.equals(status)) {
												refreshEnd();
												return;
											}
										}
										break;
									case XmlPullParser.END_TAG:
										String endName = parser.getName();
										if ("File".equals(endName)) {
											for (Item item : list) {
												if (item.getName().contains(
														".JPG")) {
												}
											}
										}
										break;
									}
									type = parser.next();
								}
								// The refresh indicator ends as soon as parsing completes, before
								// the lists are rebuilt.
								refreshEnd();
								if (videoList == null)
									videoList = new ArrayList<Video>();
								else
									videoList.clear();
								if (lockVideoList == null)
									lockVideoList = new ArrayList<Video>();
								else
									lockVideoList.clear();
								if (littleVideolist == null)
									littleVideolist = new ArrayList<Video>();
								else
									littleVideolist.clear();
								if (imgList == null)
									imgList = new ArrayList<Photo>();
								else
									imgList.clear();
								// The pending photo list is cleared because imgList is rebuilt
								// here from the full device list.
								DeviceSingleton.getSingleton().pictureNamesList
										.clear();
								// Names containing ".MOV" or ".MP4" are videos: short ones go to
								// littleVideolist, those with "EVENT" in their path to
								// lockVideoList, the rest to videoList. Every other entry becomes
								// a Photo.
								for (Item item : list) {
									if (item.getName().contains(".MOV")||item.getName().contains(".MP4")) {
										final Video video = (Video) item;
										if (video.isLittleVideo()) {
											littleVideolist.add((Video) item);
										}else {
											if (item.getFpath().indexOf(
													"EVENT") >= 0) {
												lockVideoList.add((Video) item);
											}else {
												videoList.add((Video) item);
											}
										}
									} else {
										imgList.add(new Photo(item));
									}
								}
								// Sorted with YMComparator and then reversed, so the grid shows
								// the comparator's order backwards.
								Collections.sort(videoList,
										new YMComparator());
								Collections.reverse(videoList);
								ListIterator<Video> it = videoList
										.listIterator();
								// The first video with an unseen date gets the next section
								// number. Example: dates D1, D1, D2 with section at 1 get 1, 1, 2,
								// and section ends at 3; a later refresh gives D1 its old number 1
								// again.
								while (it.hasNext()) {
									Video videoItem = it.next();
									final String ym = videoItem.getDate();
									if (!sectionMap.containsKey(ym)) {
										videoItem.setSection(section);
										sectionMap.put(ym, section);
										section++;
									} else {
										videoItem.setSection(sectionMap.get(ym));
									}
								}

								// The old adapter's pending messages are removed before it is
								// replaced.
								if (videoList.size() > 0) {
									if (mVideoAdapter != null) {
										mVideoAdapter.removeAllMessage();
									}
									mVideoAdapter = new RecVideoGridAdapter(
											getActivity(), videoList,
											mGridView, itemCallBack);
									if (littleVideolist != null)
										mVideoAdapter.littleVideos = littleVideolist;
									mGridView.setAdapter(mVideoAdapter);
								} else {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.not_data),
											Toast.LENGTH_SHORT).show();
								}
								if (videoList.size() > 0 && curPosition == 0
										&& !isEditMode) {
									mImg_right.setVisibility(View.VISIBLE);
								}
								// The new adapter needs the bound service to start downloads; when
								// the service binds later, the connection callback sets it
								// instead.
								if (mDownloadFileService != null) {
									mVideoAdapter
											.setDownLoadService(mDownloadFileService);
								}
								// The timestamp is set only after a full parse, so a failed load
								// does not start the 60-second throttle.
								mPullTime = System.currentTimeMillis();
							} catch (Exception ex) {
								ex.printStackTrace();
								refreshEnd();
							}
						}
					}
				});
	}

	/**
	 * Ends the pull indicator and gives touches back to the sliding menu, undoing the block set in
	 * startLoadResourcePage.
	 */
	private void refreshEnd() {
		mPullRefreshGridView.onRefreshComplete();
		slideActivity.getLeftRightSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * Returns -1 while the list has not been created, unlike 0 for an empty list.
	 */
	public int getPhotoSize() {
		return imgList != null ? imgList.size() : -1;
	}

	public int getVideoSize() {
		return videoList != null ? videoList.size() : -1;
	}

	/**
	 * Takes characters 0-3, 5-6 and 8-9, so "YYYY-MM-DD hh:mm" becomes "YYYY/MM/DD". An empty
	 * string gives "1970/1/1". A too-short string makes substring throw; sDay is assigned last and
	 * stays "1", so the result is also "1970/1/1".
	 */
	private String paserTimeToYM(String str) {
		String sYear, sMon, sDay;
		sYear = "1970";
		sMon = "1";
		sDay = "1";
		if (TextUtils.isEmpty(str)) {
			return sYear + "/" + sMon + "/" + sDay;
		}
		try {
			sYear = str.substring(0, 4);
			sMon = str.substring(5, 7);
			sDay = str.substring(8, 10);
		} catch (Exception e) {
			sYear = "1970";
			sMon = "1";
		}
		return sYear + "/" + sMon + "/" + sDay;
	}

	/**
	 * Taps on grid items matter only in edit mode: they toggle the item's selection and set the
	 * label to the next select action.
	 */
	private ClickItemCallBack itemCallBack = new ClickItemCallBack() {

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
	};

	/**
	 * On connect, the service is stored in the field and in the application. It is given to the
	 * adapter, and a message makes the handler register the progress callback on the handler's
	 * thread.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service != null) {
				MyBinder binder = (MyBinder) service;
				mDownloadFileService = binder.getService();
				CarDvApplication.instance.fileService = mDownloadFileService;
				if (mDownloadFileService != null) {
					if (mVideoAdapter != null) {
						mVideoAdapter
								.setDownLoadService(mDownloadFileService);
					}
					Message msg = downloadHandler.obtainMessage();
					msg.what = DOWNLOAD_SERVICE_SUCESS;
					msg.sendToTarget();
				} else {
					Log.e(TAG, "create donwload service faild");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// On disconnect, the adapter also gets null so it stops using the service.
			mDownloadFileService = null;
			if (mVideoAdapter != null) {
				mVideoAdapter.setDownLoadService(mDownloadFileService);
			}
		}
	};

	/**
	 * Applies one progress code to the grid item at videoPos. An out-of-range position skips the
	 * item update, but codes 150 and 200 still start the adapter's waiting download.
	 */
	private void updateProgress(int videoPos, int progress) {
		Log.d(TAG, "updateProgress position：[" + videoPos +"], progress:"+progress);
		if (bPause)
			return;
		// With no adapter there is nothing to update, so the service's callback is set to null.
		if (mVideoAdapter == null) {
			this.mDownloadFileService.addDownloadCallBack(null);
		} else {
			if (videoList != null && videoList.size() > videoPos
					&& videoPos > -1) {
				Video videoItem = videoList.get(videoPos);
				videoItem.setProgress(progress);
				if (mVideoAdapter != null) {
					mVideoAdapter.updateDownLoadView(videoPos, progress);
				}
				// download finished: read the duration and add the file to the media store
				if (progress == 150) {
					fileName = videoItem.getName();
					try {
						// The duration is read by preparing a MediaPlayer on the downloaded file.
						// onPrepared stores it, releases the player and runs the media store
						// insert on a new thread.
						player = new MediaPlayer();
						String path = Const.VIDEO_PATH + fileName;
						player.setDataSource(path);
						player.setOnPreparedListener(new OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								duration = mp.getDuration();
								mp.release();
								new Thread(new Runnable() {
									@Override
									public void run() {
										doInBackground(fileName, duration);
									}
								}).start();
							}

						});
						// Errors from setDataSource or prepareAsync, such as a missing file, are
						// only printed, and no media store row is written.
						player.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Finished (150) and cancelled (200) downloads start the next queued video, if the
			// adapter holds one, and then clear that queue slot.
			if (progress == 150
					|| progress == 200) {
				Video downVideo = mVideoAdapter.getWaitDownLoad();
				if (downVideo != null) {
					if (mDownloadFileService != null) {
						String path = downVideo.pathOnSever();
						// The download starts through the service's static addAndStart with the
						// server path, file name and list position.
						DownloadFileService.addAndStart(path,
								downVideo.getName(), downVideo.getPosition());
					}
					mVideoAdapter.resetWaitDownLoad();
				}
			}
		}
	}

	/**
	 * Runs on the thread that created the fragment, since the Handler is built in a field
	 * initializer. Progress messages with an unknown video are dropped; finish, failure and cancel
	 * messages pass even position -1 to updateProgress.
	 */
	public class DownloadHandler extends Handler {
		public void handleMessage(Message msg) {
			int curPos = -1;
			switch (msg.what) {
			case DOWNLOAD_SERVICE_SUCESS:
				registerMessage();
				break;
			case DOWNLOAD_UPDATE_PREGRESS:
				int progress = msg.arg1;
				curPos = getVideoListPosition((Video) msg.obj);
				if (curPos >= 0) {
					updateProgress(curPos, progress);
				}
				break;
			case DOWNLOAD_SUCESS:// 下载成功
			case DOWNLOAD_FAILED:// 下载失败
			case DOWNLOAD_SERVICE_CANCEL:
				curPos = getVideoListPosition((Video) msg.obj);
				Log.d(TAG, "handleMessage curpos:"+curPos+",pross="+msg.arg1);
				updateProgress(curPos, msg.arg1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Finds a video in videoList by name, preferring originName when set. The stored position is
	 * tried first, then a linear search; for example, stored 3 with the name now at 5 returns 5.
	 * It returns -1 when the list is null, the name is null, the stored position is not below the
	 * list size, or no name matches.
	 */
	private int getVideoListPosition(Video videoItem) {
		int position = videoItem.getPosition();
		String sName = videoItem.getName();

		if (videoItem.originName() != null) {
			sName = videoItem.originName();
		}
		Log.i(TAG, "video name = " + sName + "old position" + position);
		if (videoList == null || videoList.size() <= position || sName == null)
			return -1;
		if (sName.equals(videoList.get(position).getName()))
			return position;
		int iLen = videoList.size();
		for (int i = 0; i < iLen; i++) {
			if (sName.equals(videoList.get(i).getName())) {
				position = i;
				return position;
			}
		}
		return -1;
	}

	/**
	 * Cancels only when the service's static bDownComplete flag is false and the service is bound.
	 */
	public void cancleDownloadByServicer() {
		if (!DownloadFileService.bDownComplete) {
			if (mDownloadFileService != null) {
				mDownloadFileService.cancelDownLoad();
			}
		}
	}

	/**
	 * True while the grid is refreshing, with a toast; callers skip their action in that case.
	 */
	public boolean backPressInValide() {
		boolean result = mPullRefreshGridView.isRefreshing();
		if (result)
			Toast.makeText(getActivity(),
					getResources().getString(R.string.filelist_isrefresh),
					Toast.LENGTH_SHORT).show();
		return result;
	}

	/**
	 * Implemented by registerMessage; the service passes the video and a progress code.
	 */
	public static interface DownloadCallBack {
		public void execute(Video videoItem, int progress);
	}

	/**
	 * Turns each service callback into a message for downloadHandler, so grid updates run on the
	 * handler's thread. Needs mDownloadFileService to be set, which both callers check.
	 */
	public void registerMessage() {
		mDownloadFileService.addDownloadCallBack(new DownloadCallBack() {
			@Override
			public void execute(Video videoItem, int progress) {
				Log.d(TAG, "execute progress:" + progress);
				Message msg = downloadHandler.obtainMessage();
				msg.arg1 = progress;
				msg.obj = videoItem;
				// up to 100: progress, 150: finished, 200: cancelled, else: failed
				if (progress <= 100) {
					msg.what = DOWNLOAD_UPDATE_PREGRESS;
				} else {
					if (progress == 150) {
						msg.what = DOWNLOAD_SUCESS;
					} else if (progress == 200) {
						msg.what = DOWNLOAD_SERVICE_CANCEL;
					} else {
						msg.what = DOWNLOAD_FAILED;
					}
				}
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Adds the downloaded file to the external video table with its size, duration and path, then
	 * updates the new row with the same values. Returns the row URI, or null if either call
	 * throws. A missing file gives size 0, since File.length returns 0 for it.
	 */
	protected Uri doInBackground(String fileName, long duration) {
		String insertTagString = "InsertVideoTable";
		final ContentResolver resolver = getActivity().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.SIZE, new File(Const.VIDEO_PATH
				+ fileName).length());
		values.put(MediaStore.Video.Media.DURATION, duration);
		values.put(MediaStore.Video.Media.DATA, Const.VIDEO_PATH + fileName);
		Uri uri = null;
		try {
			Uri videoTable = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			uri = resolver.insert(videoTable, values);
			Log.i(insertTagString, "开始插入数据");
			int result = resolver.update(uri, values, null, null);
			Log.i(insertTagString, "插入数据 result" + result);
		} catch (Exception e) {
			Log.e(TAG, "failed to add video to media store", e);
			uri = null;
		} finally {
			Log.v(TAG, "Current video URI: " + uri);
		}
		return uri;
	}

}
