/*
 * Hosts the main screen, with a resource-group fragment as the initial content and a left menu
 * fragment behind it, using the sliding menu library with swiping disabled. An int "fragment"
 * extra, read at creation or on a new intent, is applied in onResume to pick a fragment through
 * the left menu. Results with code 2 from child screens carry collect changes and deleted photos
 * back into the resource fragment. A "finishAllActivity" broadcast closes the activity, and
 * onDestroy sends a video-mode-change request to the device.
 */
package com.teltelix.sportdv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.entity.Photo;
import com.teltelix.sportdv.fragment.LeftSlidingMenuFragment;
import com.teltelix.sportdv.fragment.MallFragment;
import com.teltelix.sportdv.fragment.ResGroupFragment;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.service.DownloadFileService;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.NetworkGet;

import java.util.List;

public class MainSlidingActivity extends SlidingFragmentActivity {
	/**
	 * Bundle key for the flag meaning collected items changed, matching the "collect_change" key
	 * that RecPhotoThumbNailActivity writes.
	 */
	public static final String COLLECT_CHANGE = "collect_change";
	protected SlidingMenu leftRightSlidingMenu;
	private LeftSlidingMenuFragment mLeftSlidingMenuFragment;
	private ResGroupFragment mResGroupFragment;
    private Fragment mContent;
    /**
     * Fragment index waiting to be selected in onResume; 0 means nothing is pending.
     */
    private int mCurrentFragment = 0;

    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver removes itself before finishing, which is why onDestroy tolerates an
            // IllegalArgumentException when unregistering again.
            unregisterReceiver(this);
            ((Activity) context).finish();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The download service is started here so that it runs while this screen exists.
		Intent intent = new Intent(this, DownloadFileService.class); //启动下载service
		startService(intent);
		
		// The title feature must be requested before any content view is set, which
		// initLeftRightSlidingMenu and setContentView below do.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		
		initLeftRightSlidingMenu();
		
		setContentView(R.layout.activity_main_sliding);
		mCurrentFragment = getIntent().getIntExtra("fragment", 0);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 is the code that RecPhotoThumbNailActivity sets. Its bundle may carry the
		// collect flag and the list of deleted photos under "phont_list".
		if (resultCode == 2) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean removeCollectRes = bundle.getBoolean(COLLECT_CHANGE);
				if (removeCollectRes && mResGroupFragment != null) {
					mResGroupFragment.updateCollectViewState();
				}
				List<Photo> imgList = (List<Photo>) bundle .getSerializable("phont_list");
                if (imgList != null && imgList.size() > 0 && mResGroupFragment != null) {
                    mResGroupFragment.removeDeletePhotos(imgList);
                }

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent without the extra defaults to 1 rather than 0, so onResume will still
		// select a fragment.
		mCurrentFragment = getIntent().getIntExtra("fragment", 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCurrentFragment != 0) {
			// Applies the pending fragment through the left menu, then clears it so later resumes
			// do not switch again.
			mLeftSlidingMenuFragment.selectFragment(mCurrentFragment);
			mCurrentFragment = 0;
		}
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("finishAllActivity");
        registerReceiver(broadcastReceiver, filter);
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        try {
	            try {
	                unregisterReceiver(broadcastReceiver);
	            } catch (IllegalArgumentException e) {
	                // The finish-all broadcast's receiver has already unregistered itself.
	            }
	            
	          //通知浏览许可改变 停止，开始无关
				NetworkGet.netword(this, Const.videoModeChange, new Success(){
					@Override
					public void run(String result) {
					}
				});
	        }catch (Exception e) {
	            // Any other failure during teardown is only logged, so activity destruction is not
	            // interrupted.
	            Log.e("TAG",e.getMessage());
	        }
	    }
	
	@Override
	public void onBackPressed() {
		// While the resource-group fragment is shown and reports backPressInValide, back is
		// swallowed; otherwise the default handling runs.
		if (null!=mResGroupFragment && mResGroupFragment.equals(mContent) && mResGroupFragment.backPressInValide()) {
			
		}else {
			super.onBackPressed();
		}
	}
	
	private void initLeftRightSlidingMenu() {

		mResGroupFragment = new ResGroupFragment();
		mContent = mResGroupFragment;
		// The initial content is committed before the menu is set up, and mContent is set to the
		// same fragment so switchContent can recognise it.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		
		setBehindContentView(R.layout.main_left_layout);// 视图是在behind View中,
		FragmentTransaction leftFragementTransaction = getSupportFragmentManager().beginTransaction();
		mLeftSlidingMenuFragment = new LeftSlidingMenuFragment();
		leftFragementTransaction.replace(R.id.main_left_fragment, mLeftSlidingMenuFragment);
		leftFragementTransaction.commit();

		// 实例化滑动菜单对象
		leftRightSlidingMenu = getSlidingMenu();
		leftRightSlidingMenu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以滑,我们这里只能左滑

		leftRightSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 滑动时的偏移量
		leftRightSlidingMenu.setFadeDegree(0.35f);// 渐变所画图片透明度
		leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// This overrides the full-screen touch mode set just above, since the last call wins;
		// touches on the content do not open the menu.
		leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		leftRightSlidingMenu.setShadowDrawable(R.drawable.shadow);// 画阴影
		leftRightSlidingMenu.setFadeEnabled(true);// 渐变开
		leftRightSlidingMenu.setBehindScrollScale(0.333f);// 和上面的设置联合使用来达到渐变效果和动画效果相配合的
		// With swiping disabled, the menu opens only through showLeftRightSlidingMenu.
		leftRightSlidingMenu.setSlidingEnabled(false);// 禁用左滑动
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bIntercept = false;
        if (keyCode==KeyEvent.KEYCODE_BACK) {
        	// The mall fragment gets the first chance at back presses; only if it does not consume
        	// them does default handling run.
        	if (mContent instanceof MallFragment) {
        		 bIntercept = ((MallFragment)mContent).onKeyDown(keyCode, event);
			}
        }
        
        if (!bIntercept) {
        	bIntercept = super.onKeyDown(keyCode, event);
		}
        
       return bIntercept;
    }
	
	public ResGroupFragment getResGroupFragment() {
		return mResGroupFragment;
	}
	
	public Fragment getCurrentFragment() {
		return mContent;
	}

	public void showLeftRightSlidingMenu() {
		leftRightSlidingMenu.showMenu();
	}
	
	public SlidingMenu getLeftRightSlidingMenu() {
		return leftRightSlidingMenu;
	}
	
	public void switchContent(Fragment fragment) {
		// Replacing the resource-group fragment with itself is skipped; every other switch
		// replaces the content.
		if (!(mResGroupFragment == mContent && fragment == mContent)) {
		    mContent = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
			//商城 不检测
			if (!(mContent instanceof MallFragment)) {
				// After switching to any non-mall fragment, a disconnect dialog is shown if the
				// device is not connected.
				if (!CarDvApplication.getInstance().isConnect()) {
					CarDvApplication.getInstance().showDialogDisconnect();
				}
			}
		}
		// Always closes the menu and shows content, even when no switch happened.
		getSlidingMenu().showContent();
	}
	
	//用户手动取消下载
	public void cancleDownload() {
        if (mResGroupFragment != null) {
        	mResGroupFragment.cancleDownloadByServicer();
        }
	}
}
