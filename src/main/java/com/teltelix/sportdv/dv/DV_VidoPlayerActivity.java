package com.teltelix.sportdv.dv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.BaseActivity;
import com.teltelix.sportdv.activity.ClipVideoActivity;
import com.teltelix.sportdv.activity.MainSlidingActivity;
import com.teltelix.sportdv.dv.view.VideoPlayViewIn;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.ToastUtils;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.vlc.AudioServiceController;

/**
 * 视频播放页面
 */
public class DV_VidoPlayerActivity extends BaseActivity implements View.OnClickListener,
													VideoPlayViewIn{
	
	private LinearLayout left_state;//左上角返回、地址
	private LinearLayout right_tool;//右上工具
	private LinearLayout setting_ll;//设置按钮Layou工具
	private LinearLayout right_tool_ll;//尾部工具条
	private ImageView setting_btn;
	private ImageView play_btn;
	/**
	 * True while the tool bars are in place; onSingleTapUp passes the current value to
	 * inOutAnimator and then flips it.
	 */
	private boolean ToolShowState=true;//标记工具条状态
	private GestureDetector gDetec;
	private String mLocation;
	/**
	 * Non-null only when start was given a Video. Otherwise the download row is GONE, which keeps
	 * download_btn, which dereferences this field, out of reach.
	 */
	private Video mDownVideo;
	private LibVLC mLibVLC;
	/**
	 * The media being played; null while paused.
	 */
	private Media mMedia;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dv__vido_player);
		
		GestureListener gListener=new GestureListener();
		gDetec=new GestureDetector(this, gListener);
		
		initView();
		Intent intent = getIntent();
		// These keys match the extras written by start.
		mLocation = intent.getStringExtra("itemLocation");
		mDownVideo = (Video) intent.getSerializableExtra("maybeDownVideo");
		// A local file (file://) can be cut into a clip.
		if (mLocation != null && mLocation.startsWith("file://")) {
			findViewById(R.id.clip_ll).setVisibility(View.VISIBLE);
		}
		// A camera video can be downloaded from here; its progress shows in the camera's lists.
		findViewById(R.id.download_ll).setVisibility(mDownVideo != null ? View.VISIBLE : View.GONE);
		setTitleBarBack();
		setTitleBarTitle(mLocation);
		// LibVLC has to exist before startPreview, which hands it to the Media constructor.
		mLibVLC = new LibVLC(this);
		startPreview();
	}

	public void startPreview() {
		// A new Media is built on each call; the play button treats a non-null mMedia as playing.
		mMedia = new Media(mLibVLC, mLocation);
	}

	public void pause() {
		// Only drops the reference, so the next play tap builds a new Media from mLocation.
		mMedia = null;
	}

	/**
	 * After the camera starts or stops recording, play its live stream again.
	 */
	public void changeMovieLiving() {
		// Only the location and title change here; mMedia keeps the earlier location until
		// startPreview runs again.
		mLocation = DeviceSingleton.getSingleton().livingAddress();
		setTitleBarTitle(mLocation);
	}

	/**
	 * The camera reported a low battery.
	 */
	public void getBattery() {
		ToastUtils.show(this, getString(R.string.battery_low));
	}

	private void initView() {
		
		left_state=(LinearLayout)findViewById(R.id.left_state);
		
		setting_btn=(ImageView)findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);
		
		play_btn=(ImageView)findViewById(R.id.play_btn);
		play_btn.setOnClickListener(this);
		
		right_tool=(LinearLayout)findViewById(R.id.right_tool);
		
		setting_ll=(LinearLayout)findViewById(R.id.setting_ll);
		
		right_tool_ll=(LinearLayout)findViewById(R.id.right_tool_ll);
		
		findViewById(R.id.clip_btn).setOnClickListener(this);
		findViewById(R.id.download_btn).setOnClickListener(this);
		
	}

   @Override
    public boolean onTouchEvent(MotionEvent event) {
	   // The detector sees every touch first, so single taps toggle the tool bars; the default
	   // handling still decides the return value.
	   gDetec.onTouchEvent(event);
	   return super.onTouchEvent(event);
   }
   
   
 //启动视频播放页面
   private static final  String  PLAY_FROM_VIDEOGRID = "org.videolan.vlc.gui.video.PLAY_FROM_VIDEOGRID";
	public static void start(Context context, String location, String title,
			int itemPosition, Boolean dontParse) {
		// Defaults fromStart to false and passes no Video, so the opened player hides its download
		// row.
		start(context, location, title, itemPosition, dontParse, false, null);
	}
	public static void start(Context context, String location, String title,
			int itemPosition, Boolean dontParse, Boolean fromStart, Video maybeDownVideo) {
		Intent intent = new Intent(context, DV_VidoPlayerActivity.class);
		intent.setAction(PLAY_FROM_VIDEOGRID);
		intent.putExtra("itemLocation", location);
		intent.putExtra("itemTitle", title);
		intent.putExtra("dontParse", dontParse);
		intent.putExtra("fromStart", fromStart);
		intent.putExtra("itemPosition", itemPosition);


		//下载标志
		if (maybeDownVideo != null)//from download
			intent.putExtra("maybeDownVideo", maybeDownVideo);

		if (dontParse) {
			// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		} else {//需要解析时,停止音频服务
			final AudioServiceController asc = AudioServiceController.getInstance();
			asc.stop();
		}
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn:
			Intent intent = new Intent(this, MainSlidingActivity.class);
			intent.putExtra("fragment", 3);
			startActivity(intent);
			break;
		case R.id.download_btn:
			DownloadFileService.addAndStart(mDownVideo.pathOnSever(), mDownVideo.getName(), mDownVideo.getPosition());
			break;
		case R.id.play_btn:
			if (mMedia != null) {
				pause();
			} else {
				startPreview();
			}
			break;
		case R.id.clip_btn:
			// The clip screen reopens the player on the file when it is left.
			Intent clip = new Intent(this, ClipVideoActivity.class);
			clip.putExtra("filePath", mLocation);
			startActivity(clip);
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The current state is passed before it is flipped: true means the bars are shown and
			// this tap hides them.
			if (ToolShowState) {
				//隐藏工具条
				inOutAnimator(ToolShowState);
				ToolShowState=false;
			}else {
				//显示工具条
				inOutAnimator(ToolShowState);
				ToolShowState=true;
			}
			return super.onSingleTapUp(e);
		}
		
		/**
		 * Left edge plus measured width is how far left the view must move to clear x = 0: a bar
		 * at left 20 that is 200 wide needs 220.
		 */
		private float getLeftViewX(View view){
			return view.getLeft()+view.getMeasuredWidth();
		}
		private float getRightViweX(View view){
			return view.getRight()+view.getMeasuredWidth();
		}

		public void inOutAnimator(final boolean ToolShowState){
			ValueAnimator animator=ValueAnimator.ofFloat(0f,1f);
			animator.setDuration(500);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()
			{

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The fraction runs from 0 to 1 over 500 ms; distances are read again from the
					// current layout on every frame.
					float fx=(float)animation.getAnimatedValue();
					
					//工具条控件的位移动画
					float left_state_X=getLeftViewX(left_state);
					float left_state_dx=left_state_X*fx;
					
					float left_setting_x=getLeftViewX(setting_ll);
					float left_setting_dx=left_setting_x*fx;
					
					float right_tool_x=getRightViweX(right_tool_ll);
					float right_tool_dx=right_tool_x*fx;
					
					// Hiding moves the translation from 0 to -X (to +X for the right bar); showing
					// starts at -X and returns to 0. With X = 220 at fx = 0.25, hiding gives -55
					// and showing gives -165.
					if (ToolShowState) {
						left_state.setTranslationX(-left_state_dx);
						setting_ll.setTranslationX(-left_setting_dx);
						right_tool_ll.setTranslationX(right_tool_dx);
					}else {
						left_state.setTranslationX(-left_state_X+left_state_dx);
						setting_ll.setTranslationX(-left_setting_x+left_setting_dx);
						right_tool_ll.setTranslationX(right_tool_x-right_tool_dx);
					}
				}
				
			});
			animator.start();
			
		}
		
	}
}
