/*
 * Splash screen that shows the application's home-page bitmap, counts down three seconds, then
 * opens FeatureSelectActivity and forwards any notification_data bundle. The countdown is a
 * Handler loop: MyThread queues a COUNTDOWN_MESSAGE one second later, and handleMessage decrements
 * recLen and re-posts MyThread until it reaches zero. The bt_interest button can cut this short by
 * opening CarDvMallActivity with the home-page URL, setting mStopCountDown so no further tick is
 * queued. onCreate also triggers an advertisement update and requests storage permissions, and the
 * back key is swallowed.
 */
package com.teltelix.sportdv.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.utils.Const;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity{
	/**
	 * Seconds remaining, shown as for example "3s" followed by the splash_jump text.
	 */
	private int recLen = 3;
	private final static int COUNTDOWN_MESSAGE = 1;
	private TextView mTimeView;
	private Button mInterest;
	private ImageView fullscreen_content;
	private MyThread mCountDownThread;
	private String mUri;
	/**
	 * Checked by MyThread before queueing each tick.
	 */
	private boolean mStopCountDown = false;
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    List<String> mPermissionList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
        init();
		CarDvApplication.getInstance().updateAdvertise();
		verifyStoragePermissions(this);
	}

    public void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only write permission is checked, but both read and write are requested together.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Drops any queued tick so one cannot start FeatureSelectActivity after destroy.
	    handler.removeCallbacksAndMessages(null);
		Drawable drawable = fullscreen_content.getDrawable();
		if (drawable != null){
		    drawable.setCallback(null);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the splash cannot be dismissed with it; other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ResourceAsColor")
	public void init(){
		mTimeView = (TextView) findViewById(R.id.time_splash);
		fullscreen_content = (ImageView) findViewById(R.id.fullscreen_content);
		mTimeView.setText(recLen + "s" + getResources().getString(R.string.splash_jump));
		mUri = CarDvApplication.getInstance().getHomePageUrl();
		Bitmap pageBitmap = CarDvApplication.getInstance().getHomePageBitmap();
		if (pageBitmap != null){
		    fullscreen_content.setImageBitmap(pageBitmap);
		}else if (CarDvApplication.instance.isMachine){
		}
		
		mInterest = (Button) findViewById(R.id.bt_interest);
		mInterest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Only URLs longer than Const.showShoppingMallLimit characters open the mall;
			    // shorter ones do nothing and the countdown continues.
			    if (mUri.length() > Const.showShoppingMallLimit){
			        Intent intent = new Intent(context, CarDvMallActivity.class);
			        intent.putExtra("adWebUrl", mUri);
                    intent.putExtra("jump_feature", true);
			        // Removing the queued message and setting the flag together stop both the
			        // pending tick and any re-queue from MyThread.
			        handler.removeMessages(COUNTDOWN_MESSAGE);
			        mStopCountDown = true;
			        mInterest.setClickable(false);
			        startActivity(intent);
		            finish();
			    }
			}
		});
		
		mCountDownThread = new MyThread();
		// Runs MyThread immediately, which queues the first tick 1000 ms later.
		handler.post(mCountDownThread);
	}
	
	
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch(msg.what) {
                // 倒计时结束后进入功能选择页面
                case COUNTDOWN_MESSAGE:
                	// Trace: 3 becomes 2, then 1, then 0 on the third tick, about three seconds
                	// after start, and only then is the next screen launched.
                	recLen--;
                    mTimeView.setText(recLen + "s" + getResources().getString(R.string.splash_jump));
                    if(recLen == 0)  {
                        Intent intent = new Intent(SplashActivity.this, FeatureSelectActivity.class);
                        if (getIntent().getBundleExtra("notification_data") != null) {
                            intent.putExtra("notification_data",
                                    getIntent().getBundleExtra("notification_data"));
                        }
                        startActivity(intent);
                        finish();
                    } else{
                    	// Not yet zero, so post the runnable again to queue the next one-second
                    	// tick.
                    	handler.post(mCountDownThread);
                    }
                    break;
                }
                super.handleMessage(msg);
        }
	};
	
	public class MyThread implements Runnable {
		  @Override
		  public void run() {
              // 发送消息
              Message message = new Message();
              message.what = COUNTDOWN_MESSAGE;
              if (!mStopCountDown){
                  handler.sendMessageDelayed(message, 1000);
              }
		  }
	}
}
