/*
 * Shows the recorder's stored files in two swipeable tabs: videos in a sectioned pull-to-refresh
 * grid, and a photo summary page, beside a slide-out menu that opens other screens. Creation
 * builds the views, binds the download service and asks the device for its file list as XML. The
 * reply is parsed into Video entries, split into videos and photos, sorted, and grouped into grid
 * sections by date. Once the service connects, its download callbacks become handler messages on
 * the main thread that set each video's progress and redraw the grid. Selecting the photo tab
 * fills its summary from the parsed photos and the local album folder.
 */
package com.teltelix.sportdv.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.CommonPagerAdapter;
import com.teltelix.sportdv.adapter.RecVideoGridAdapter;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.entity.Photo;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.fragment.ResGroupFragment;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.SlideMenu;
import com.teltelix.sportdv.utils.ToastUtils;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.utils.YMComparator;
import com.teltelix.sportdv.widget.stickygridheaders.PullToRefreshGridHeadersView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.videolan.vlc.AudioServiceController;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import org.xmlpull.v1.XmlPullParser;

public class RecResourcesActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private static final String TAG = "RecResourcesActivity";

	/**
	 * Static, so numbering goes on across reloads and across instances of this activity instead of
	 * restarting at 1.
	 */
	private static int section = 1; // 缩进列表section标志变量
	/**
	 * Maps a "YYYY/MM/DD" date to the section number it first got, so a date seen in an earlier
	 * load of this instance keeps its number.
	 */
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();

	private SlideMenu mLeftMenu;
	private RelativeLayout mDevice;
	private ImageView mDeviceLogo; // 设备图标
	private TextView mDeviceName; // 设备名称
	private Button mDvResource; // DV资源
	private Button mJustBook; // 随便看看
	private Button mDvMall; // DV商城
	private Button mSetting; // 设置

	private TextView mTabItemVideo; // 视频
	private TextView mTabItemImage; // 图片
	private ImageView ivVideoUnder; // 视频标签栏下划线
	private ImageView ivImageUnder; // 视频照片标签下划线
	private ViewPager vpContent; // 标签内容
	private ImageView ivMenu; // 菜单

	/**
	 * Tab index (0 video, 1 photo) that move() starts the underline animation from; onClick and
	 * onPageSelected update it after each move.
	 */
	private int curPosition; // 当前标签位置
	/**
	 * Full display width in pixels; move() steps the underline by a quarter of it per tab index.
	 */
	private float screenWidth; // 标签下划线滚动的长度

	private View mVideoThumbNailView; // 视频缩略图列表
	private View vPhotoListView; // 照片列表视图
	private List<View> views; // 视图集合

	private PullToRefreshGridHeadersView mPullRefreshGridView; // 上拉加载刷新缩进列表
	private GridView mGridView; // 缩进列表
	private RecVideoGridAdapter mVideoAdapter;

	private ImageView mPreviewButton; // 预览

	private RelativeLayout rlLocalVideo; // 本地视频

	/**
	 * Every parsed entry from the last non-empty reply, before the split into videos and photos.
	 */
	private List<Video> list; // 资源文件列表
	/**
	 * Index into this list is what download messages carry in arg1, so its order must match the
	 * positions the service reports.
	 */
	private List<Video> videoList; // 视频列表
	private List<Photo> imgList; // 图片列表

	/**
	 * Entry being filled while the XML is parsed; each File tag replaces it and the field tags
	 * write into it.
	 */
	private Video video; // 视频

	private ProgressDialog mProgressDialog;

	/**
	 * Created with the default constructor while the activity is built, so it delivers on the main
	 * thread's looper and progress updates can touch views.
	 */
	private DownloadHandler downloadHandler = new DownloadHandler();
	private DownloadFileService downloadFileService;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's own binder type; a binder of any other type
			// would throw here.
			downloadFileService = ((DownloadFileService.MyBinder) service).getService();
			if (downloadFileService != null) {
				if (mVideoAdapter != null) {
					// The grid may already exist if the file list loaded before the connection
					// came up; otherwise loadVideoPage hands the service over when it builds the
					// adapter.
					mVideoAdapter.setDownLoadService(downloadFileService);
				}
	            Message msg = downloadHandler.obtainMessage();
	            // Code 4 makes the handler call registerMessage, which needs downloadFileService
	            // set, so it is only posted in this non-null branch.
	            msg.what = 4;
	            msg.sendToTarget();
			} else {
			    Log.d(TAG, "创建服务对象失败了");
				System.out.println("创建服务对象失败了。");
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The adapter still holds the service it was given; only this field is cleared.
			downloadFileService = null;
			Log.v(TAG, "in onServiceDisconnected(ComponentName name) ");
		}
	};
	private RecVideoGridAdapter.ClickItemCallBack itemCallBack = new RecVideoGridAdapter.ClickItemCallBack() {

		// Item clicks are ignored.
		@Override
		public void itemClick(int position) {
		}
	};

	public class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 sets the percent in arg2 for the video at index arg1, 2 sets it to 100, 3
			// resets it to 0. An index outside videoList is skipped.
			switch (msg.what) {
			case 1: {
				int videoPos = msg.arg1;
				int currentPro = msg.arg2;
				updateProgress(videoPos, currentPro);
			}
				break;
			case 2: {
				int videoPos = msg.arg1;
				updateProgress(videoPos, 100);
			}
				break;
			case 3: {
				int videoPos = msg.arg1;
				updateProgress(videoPos, 0);
			}
				break;
			// Posted from onServiceConnected once the service is known.
			case 4:
				System.out.println("ok");
				registerMessage();
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		String position;
		int iPosition;
		switch (v.getId()){
		case R.id.tabItemVideo:
		case R.id.tabItemImage:
			// The two tab views carry their index as a string tag; a missing or non-numeric tag
			// throws here.
			position = (String)v.getTag();
			iPosition = Integer.parseInt(position);
			// Animates from the old curPosition, so curPosition must only change after this call.
			move(iPosition);
			vpContent.setCurrentItem(iPosition);
			curPosition = iPosition;
			break;
		case R.id.device:
			intent.setClass(this, FeatureSelectActivity.class);
			startActivity(intent);
			// The device entry replaces this screen rather than stacking on it.
			finish();
			break;
		case R.id.dvResource:
			// Toggles the slide menu: opens it while the main screen shows, closes it otherwise,
			// the same way as the menu icon.
			if (mLeftMenu.isMainScreenShowing()) {
				mLeftMenu.openMenu();
			} else {
				mLeftMenu.closeMenu();
			}
			break;
		case R.id.justlook:
			intent.setClass(this, SuiBianKanKanActivity.class);
			startActivity(intent);
			break;
		case R.id.dvmall:
			intent.setClass(this,CarDvMallActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent.setClass(this, MainSlidingActivity.class);
			// The "fragment" extra with value 3 picks which page the settings screen opens on.
			intent.putExtra("fragment", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void registerMessage() {
		// Adds another callback on each call; the handler calls this once per service connection.
		downloadFileService.addDownloadCallBack(new ResGroupFragment.DownloadCallBack() {
			@Override
			public void execute(Video videoItem, int progress) {
				// up to 100: progress, 150: finished, else: cancelled or failed
				Message msg = downloadHandler.obtainMessage();
				msg.arg1 = videoItem.getPosition();
				msg.arg2 = progress;
				// Example: progress 42 gives code 1 with arg2 42; 150 gives code 2, shown as 100;
				// 120 gives code 3, shown as 0.
				msg.what = progress <= 100 ? 1 : (progress == 150 ? 2 : 3);
				msg.sendToTarget();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidemenu);
		initViews();
		// initViews must run first: the reply callback uses mPullRefreshGridView, mGridView and
		// the dialog's context.
		loadVideoPage();
	}

	@Override
	protected void onPause() {
		// Paired with the bind in onResume, so the audio service is held only while this screen is
		// in the foreground.
		AudioServiceController.getInstance().unbindAudioService(
				RecResourcesActivity.this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		AudioServiceController.getInstance().bindAudioService(
				RecResourcesActivity.this);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the connection bound in initViews.
		unbindService(connection);
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		mLeftMenu = (SlideMenu) findViewById(R.id.slide_menu);

		mDevice = (RelativeLayout) mLeftMenu.findViewById(R.id.device);
		mDevice.setOnClickListener(this);
		
		mDeviceLogo = (ImageView) mLeftMenu.findViewById(R.id.device_logo);
		mDeviceName = (TextView) mLeftMenu.findViewById(R.id.device_name);

		mDvResource = (Button) mLeftMenu.findViewById(R.id.dvResource);
		mDvResource.setOnClickListener(this);
		
		mJustBook = (Button) mLeftMenu.findViewById(R.id.justlook);
		mJustBook.setOnClickListener(this);

		mDvMall = (Button) mLeftMenu.findViewById(R.id.dvmall);
		mDvMall.setOnClickListener(this);
		
		mSetting = (Button) mLeftMenu.findViewById(R.id.setting);
		mSetting.setOnClickListener(this);

		mTabItemVideo = (TextView) findViewById(R.id.tabItemVideo);
		mTabItemVideo.setOnClickListener(this);
		mTabItemImage = (TextView) findViewById(R.id.tabItemImage);
		mTabItemImage.setOnClickListener(this);
		ivVideoUnder = (ImageView) findViewById(R.id.underline);
		ivImageUnder = (ImageView) findViewById(R.id.underline1);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		vpContent = (ViewPager) findViewById(R.id.newContent);

		ivMenu = (ImageView) findViewById(R.id.menu_select);
		mPreviewButton = (ImageView) findViewById(R.id.preview);

		LayoutInflater inflater = getLayoutInflater();

		// The video page is inflated without a parent; the pager adds it later through
		// CommonPagerAdapter.
		mVideoThumbNailView = inflater.inflate(R.layout.activity_recorder,
				null);
		mPullRefreshGridView = (PullToRefreshGridHeadersView) mVideoThumbNailView
				.findViewById(R.id.pull_refresh_grid);
		// If the layout lacks the pull-to-refresh grid, mGridView stays null, and the listener
		// setup below throws on the null view anyway.
		if (mPullRefreshGridView != null) {
			mGridView = mPullRefreshGridView.getRefreshableView();

			mGridView.requestFocus();
			mGridView.setFocusable(true);
			mGridView.setFocusableInTouchMode(true);
		}

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// A pull down reloads the whole list, with the recording check and loading
						// dialog.
						loadVideoPage();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						Toast.makeText(RecResourcesActivity.this, "Pull Up!", Toast.LENGTH_SHORT).show();
						// Pull up has no paging; it only shows a toast and ends the refresh at
						// once.
						refreshView.onRefreshComplete();
					}
				});

		// 本地视频
		rlLocalVideo = (RelativeLayout) mVideoThumbNailView
				.findViewById(R.id.video_head);
		rlLocalVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RecResourcesActivity.this,
						LocalVideoThumbNailActivity.class));
			}
		});

		// 照片
		vPhotoListView = inflater.inflate(R.layout.activity_photo, null);

		views = new ArrayList<View>();
		// Order sets page indices: 0 is the video grid and 1 the photo page, matching
		// onPageSelected and the tab tags.
		views.add(mVideoThumbNailView);
		views.add(vPhotoListView);

		vpContent.setAdapter(new CommonPagerAdapter(views));
		vpContent.setOnPageChangeListener(this);
		
		initListener();

		// The download service connection is made once per creation and released in onDestroy.
		// Code 4 is posted to the handler only when the binder gives back a service.
		Intent intent = new Intent(this, DownloadFileService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	// 设置下划线移动
	public void move(int iPosition) {
		// Example: with a width of 1080 each step is 270 px, so a move from tab 0 to 1 slides from
		// x 0 to 270 over 500 ms, and setFillAfter keeps it there.
		float distance = screenWidth / 4.0F;
		TranslateAnimation animation = new TranslateAnimation(curPosition
				* distance, iPosition * distance, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		ivVideoUnder.setAnimation(animation);
		ivImageUnder.startAnimation(animation);
	}

	private void loadVideoPage() {
		// While the camera records, the list is not fetched at all and the grid keeps whatever it
		// showed before.
		if (DeviceSingleton.getSingleton().isRecording()) {
			ToastUtils.show(this, "请先停止录像");
		} else {

			mProgressDialog = ProgressDialog.show(this, null,
					"正在加载...");

			// Runs its own request alongside the file list; its result does not gate the parsing
			// below.
			queryConnectStatus();

			NetworkGet.netword(context, Const.chakanSD_file_url, new Success() {
				@Override
				public void run(String response) {
					// Ends the pull indicator first, so it stops whether the reply is empty,
					// parses or fails.
					mPullRefreshGridView.onRefreshComplete();
					list = new ArrayList<Video>();
					// For an empty reply, list becomes empty but videoList, imgList and the grid
					// keep their earlier contents.
					if (response != null && !response.trim().equals("")) {
						ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
								response.getBytes());
						XmlPullParser parser = Xml.newPullParser();
						try {
							parser.setInput(tInputStringStream, "UTF-8");
							int type = parser.getEventType();
							StringBuffer stringBuffer = null;
							while (type != XmlPullParser.END_DOCUMENT) {
								switch (type) {
								case XmlPullParser.START_TAG:
									String startName = parser.getName();
									// A File tag starts a fresh entry and buffer; the field tags
									// after it fill that entry.
									if ("File".equals(startName)) {
										stringBuffer = new StringBuffer();
										video = new Video();

									} else if ("NAME".equals(startName)) {
										String NAME = parser.nextText();
										video.setName(NAME);
										stringBuffer
												.append(" " + NAME + " ");
									} else if ("FPATH".equals(startName)) {
										String FPATH = parser.nextText();
										video.setFpath(FPATH);
										stringBuffer
												.append(" " + FPATH + " ");
									} else if ("SIZE".equals(startName)) {
										String SIZE = parser.nextText();
										video.setSize(SIZE);
										stringBuffer.append(" " + SIZE
												+ " ");
									} else if ("TIMECODE".equals(startName)) {
										String TIMECODE = parser.nextText();
										video.setTimecode(TIMECODE);
										stringBuffer
												.append(" " + TIMECODE + " ");
									} else if ("TIME".equals(startName)) {
										String TIME = parser.nextText();
										video.setTime(TIME);
										// The date from paserTimeToYM is the key used for sorting
										// and section grouping below.
										String DATE = paserTimeToYM(TIME);
										video.setDate(DATE);
										stringBuffer
												.append(" " + TIME + " ");
									} else if ("ATTR".equals(startName)) {
										String ATTR = parser.nextText();
										video.setAttr(ATTR);
										stringBuffer
												.append(" " + ATTR + " ");
										// An entry joins the list only when its ATTR tag is read;
										// a File block without ATTR is dropped, and tags read
										// after ATTR still update the same object.
										list.add(video);
									}
									break;
								case XmlPullParser.END_TAG:
									String endName = parser.getName();
									if ("File".equals(endName)) {
										for (Video video : list) {
											if (video.getName().contains(".JPG")) {
												// 图片
											}
										}
									}
									break;
								}
								type = parser.next();
							}

							// Dismissed before the split, so an error in the grouping below
							// reaches the catch, whose dismiss has no dialog left to close.
							mProgressDialog.dismiss();

							videoList = new ArrayList<Video>();
							imgList = new ArrayList<Photo>();
							for (Video item : list) {
								// Only names containing ".MOV" in upper case count as videos;
								// every other name, whatever its type, becomes a Photo.
								if (item.getName().contains(".MOV")) {
									// 视频
									videoList.add(item);
								} else {
									imgList.add(new Photo(item));
								}
							}

							Collections.sort(videoList, new YMComparator());
							// The list is sorted with YMComparator and then reversed, so whatever
							// order that comparator gives is flipped.
							Collections.reverse(videoList);
							ListIterator<Video> it = videoList.listIterator();
							while (it.hasNext()) {
								Video videoItem = it.next();

								String ym = videoItem.getDate();
								// Example on a first load: dates 2020/05/02, 2020/05/02,
								// 2020/05/01 in that order get sections 1, 1 and 2.
								if (!sectionMap.containsKey(ym)) {
									videoItem.setSection(section);
									sectionMap.put(ym, section);
									section++;
								} else {
									videoItem.setSection(sectionMap.get(ym));
								}
							}

							// A new adapter is built on every successful load, so the service must
							// be passed to it again below if it is already connected.
							mVideoAdapter = new RecVideoGridAdapter(RecResourcesActivity.this,
									videoList, mGridView, itemCallBack);
							mGridView.setAdapter(mVideoAdapter);
							if (downloadFileService != null) {
								mVideoAdapter.setDownLoadService(downloadFileService);
							}
						} catch (Exception e) {
							// Parser errors and a TIME shorter than ten characters land here,
							// leaving the previous video list and grid in place.
							e.printStackTrace();
							mProgressDialog.dismiss();
						}
					} else {
						mProgressDialog.dismiss();
					}
				}
			});

		}
	}

	/**
	 * Keeps characters 0-3, 5-6 and 8-9 of the time, whatever their separators. Example:
	 * "2020_05_02 10:11:12" gives "2020/05/02"; input shorter than ten characters throws.
	 */
	private String paserTimeToYM(String time) {
		String sYear = time.substring(0, 4);
		String sMon = time.substring(5, 7);
		String sDay = time.substring(8, 10);

		return sYear + "/" + sMon + "/" + sDay;
	}

	// 预览按钮和菜单按钮点击监听事件
	private void initListener() {
		mPreviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts live preview from the device's current living address on the application
				// context, not on this activity.
				DV_VidoPlayerActivity.start(
                        CarDvApplication.getInstance(),
                        DeviceSingleton.getSingleton().livingAddress(),
                        null, 0, true);
			}
		});

		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLeftMenu.isMainScreenShowing()) {
					mLeftMenu.openMenu();
				} else {
					mLeftMenu.closeMenu();
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Skips the animation when the tab click already moved the underline and set curPosition
		// before the pager fired this.
		if (curPosition != position) {
			move(position);
			curPosition = position;
		}
		if (position == 0) {
			ivVideoUnder.setVisibility(View.VISIBLE);
			ivImageUnder.setVisibility(View.GONE);
		} else {
			ivVideoUnder.setVisibility(View.GONE);
			ivImageUnder.setVisibility(View.VISIBLE);

			// Defaults used when no photos were parsed: this Chinese label, a count of 0, and the
			// bare photo folder as image path.
			String sLastTime = "最近拍照时间:";
			int iSize = 0;// 照片条数

			String path = Const.hostString + "/CARDV/PHOTO/";
			Integer language = (Integer) SPUtil.get(RecResourcesActivity.this,
					SettingKey.device_luaguage, 0);
			// The newest photo is taken as the last one in imgList, which keeps reply order and is
			// not sorted.
			if (imgList != null && !imgList.isEmpty()) {
				iSize = imgList.size();
				// Language setting 0 picks the English label; any other value the Chinese one. A
				// missing setting reads as 0.
				if (language.intValue() == 0) {
					sLastTime = "Recent photo time:"
							+ imgList.get(iSize - 1).getTime();
				} else {
					sLastTime = "最近拍照时间:" + imgList.get(iSize - 1).getTime();
				}
				// Example: a last photo named A.JPG gives the thumbnail address Const.hostString +
				// "/CARDV/PHOTO/A.JPG".
				path += imgList.get(iSize - 1).getName();// 缩略图地址
			}

			// 缩略图
			ImageView ivVideoTitle = (ImageView) vPhotoListView.findViewById(R.id.video_titleimg);
			DisplayImageOptions options = Utils.getDisplatOption();

			ImageLoader.getInstance().displayImage(path, ivVideoTitle, options);

			 // 拍照时间
			TextView tvPhotoTime = (TextView) vPhotoListView.findViewById(R.id.photo_time);
			tvPhotoTime.setText(sLastTime);

			// 拍照张数
			TextView tvPhotoSize = (TextView) vPhotoListView.findViewById(R.id.photo_count);
			String sSize = Integer.toString(iSize)
					+ getResources().getString(R.string.photo_unit);
			tvPhotoSize.setText(sSize);

			LinearLayout layout1 = (LinearLayout) vPhotoListView.findViewById(R.id.ll_layout);
			// The listener is set again on each selection of the photo tab, replacing the one
			// before.
			layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(RecResourcesActivity.this,
							RecPhotoThumbNailActivity.class);
					// Passes imgList as it was when clicked; a null list is sent as null.
					intent.putExtra("phont_list", (Serializable) imgList);
					startActivity(intent);

				}
			});

			// 收藏照片缩略图
			favouritePicture();
		}
	}

	private void favouritePicture() {
		LinearLayout lCollect = (LinearLayout) vPhotoListView
				.findViewById(R.id.collect);
		lCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RecResourcesActivity.this,
						LocalPhotoThumbNailActivity.class);
				startActivity(intent);

			}
		});
		File f = new File(Const.ALBUM_PATH);
		String[] names = f.list();
		// 相册目录不存在时按无收藏处理
		if (names == null) {
			// A missing or unreadable album folder counts as no saved photos.
			names = new String[0];
		}
		int len = names.length;

		ImageView ivCollect = (ImageView) vPhotoListView
				.findViewById(R.id.video_collect);
		if (len > 0) {
			// The thumbnail is the last name that File.list returns, which is not sorted here.
			String sPath = Const.ALBUM_PATH + names[len - 1];
			// Wraps the local path in the file scheme that the image loader needs for local files.
			String imageUrl = ImageDownloader.Scheme.FILE.wrap(sPath);
			ImageLoader.getInstance().displayImage(imageUrl, ivCollect,
					Utils.getDisplatOption());
		} else {
			ivCollect.setImageResource(R.drawable.default_photo);
		}

		// 收藏张数
		TextView tvCollectSize = (TextView) vPhotoListView
				.findViewById(R.id.collect_size);
		String sLen = Integer.toString(len);
		tvCollectSize
				.setText(sLen
						+ getResources().getString(R.string.photo_unit));
	}

	/**
	 * Skips a video no longer listed, as after a pull that shortened the list during a download.
	 */
	private void updateProgress(int videoPos, int currentPro) {
		if (videoList == null || videoPos < 0 || videoPos >= videoList.size()) {
			return;
		}
		Video videoItem = videoList.get(videoPos);
		videoItem.setProgress(currentPro);
		// Redraws the whole grid for a single changed item.
		mVideoAdapter.notifyDataSetChanged();
	}

	private void queryConnectStatus() {
		// Sends the heartbeat request and, when the device reports success, syncs time and preview
		// quality with it.
		NetworkGet.netword(this, Const.heartBeat, new Success() {

			@Override
			public void run(String response) {
				if (!TextUtils.isEmpty(response)) {
					ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
							response.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					// Stays empty if no Status tag comes or parsing fails, and then no sync runs.
					String status = "";
					try {
						parser.setInput(tInputStringStream, "UTF-8");
						int type = parser.getEventType();
						while (type != XmlPullParser.END_DOCUMENT) {
							switch (type) {
							case XmlPullParser.START_TAG:
								String startName = parser.getName();
								if ("Status".equals(startName)) {
									// If Status appears more than once, the last value read wins.
									status = parser.nextText();
								}
								break;
							}
							type = parser.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Const.Success.equals(status)) {
						// Both syncs use the application's main context, not this activity.
						Utils.synchronizeDataTime(CarDvApplication.getInstance().main_context);
						Utils.synchronizePreviewQuality(CarDvApplication.getInstance().main_context);
					}
				}
			}

		});
	}
}
