/*
 * Home screen with a dashcam entry, a mall entry and an auto-scrolling advert banner. onCreate
 * builds the advert lists (init), binds the views (setview) and builds the banner (initBanner). An
 * "update.adv" broadcast repeats init and initBanner. In onResume, a registered device (or any
 * isMachine build) triggers a heartbeat query and a Wi-Fi state receiver. The shared flag mConnect
 * is set by the heartbeat, by the Wi-Fi receiver and by activity results. It drives the status
 * icons, what tapping the dashcam entry does, and whether the mall opens at once or the device
 * Wi-Fi is dropped first.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.ImagePagerAdapter;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.cont.Connect;
import com.teltelix.sportdv.dv.DV_VidoPlayerActivity;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.entity.ActionImage;
import com.teltelix.sportdv.entity.Images;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetWorkStatus;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.Utils;
import com.teltelix.sportdv.utils.VersionInfo;
import com.teltelix.sportdv.view.CircleFlowIndicator;
import com.teltelix.sportdv.view.CustomerDialog;
import com.teltelix.sportdv.view.ViewFlow;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.VLCCallbackTask;
import org.xmlpull.v1.XmlPullParser;

public class FeatureSelectActivity extends BaseActivity implements
        View.OnClickListener {

    private final String TAG = "FeatureSelectActivity";

    @SuppressWarnings("unused")
    private ImageView mCardv_status_icon, mMallView;

    private ImageView mCardv_status_right;

    private ProgressDialog mProgressDialog;

    @SuppressWarnings("unused")
    private LinearLayout mFeatureMallView;

    private LinearLayout mCarDvView;

    private LinearLayout mWheelPressView;

    private LinearLayout mAirpurifierView;

    @SuppressWarnings("unused")
    public boolean timeFlag = true;

    @SuppressWarnings("unused")
    int gallerypisition = 0;

    /**
     * True only after the latest heartbeat reported Const.Success in its Status element. It is
     * cleared by Wi-Fi being disabled, by an empty heartbeat, by an unparsable or non-success
     * status, and by a socket error result.
     */
    private boolean mConnect = false;

    /**
     * Reloaded on every onResume. onPause reads the same value, so the Wi-Fi receiver is
     * unregistered exactly when onResume registered it.
     */
    private String mRegister = "";

    private ViewFlow mViewFlow;

    private CircleFlowIndicator mFlowIndicator;

    /**
     * imageUrlList and linkUrlArray are parallel lists: index i holds a banner image URI and the
     * link opened when that image is tapped.
     */
    private ArrayList<String> imageUrlList = new ArrayList<String>();

    private ArrayList<String> linkUrlArray = new ArrayList<String>();

    private ArrayList<String> titleList = new ArrayList<String>();
    public List<String> urls;

    /**
     * Watches connectivity changes. It is registered and unregistered only through the no-argument
     * registerReceiver and unregisterReceiver helpers below.
     */
    private ConnectionChangeReceiver mConnReceiver;

    /**
     * When true, the next moment mobile data or Wi-Fi is connected opens the mall once, as handled
     * in ConnectionChangeReceiver.
     */
    private boolean needOpen = false;

    private long firstime = 0;

    private boolean clickFlag = false;

    Intent intent;

    /**
     * Rebuilds both URL lists and then the banner. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    private final BroadcastReceiver updateAdvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            init();
            initBanner();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied while this screen is being created, so the pending-language flag
        // is reset to 0. That way onResume does not restart this fresh instance.
        CarDvApplication.UpdateLanguage(getResources());
        SPUtil.putAndApply(this, SettingKey.updateLuaguage, 0);
        setContentView(R.layout.activity_feature_select);
        init();
        setview();
        setTitleBarTitle(getResources().getString(R.string.device));
        initBanner();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltelix.cardv.update.adv");
        // Only constructed here. Unlike updateAdvReceiver, it is not registered in onCreate.
        mConnReceiver = new ConnectionChangeReceiver();
        registerReceiver(updateAdvReceiver, filter);

        CarDvApplication.instance.setCloseAllActivity(false);
        
        showNotification();
    }

    private void showNotification() {
        // When launched from a notification, opens the mall with that notification's URL. If the
        // URL is empty or missing, the default link is used instead.
        Bundle bundle = getIntent().getBundleExtra("notification_data");
        if (bundle != null) {
            String url = bundle.getString("noticifation_url");
            Intent mallIntent = new Intent(FeatureSelectActivity.this,
                    CarDvMallActivity.class);
            mallIntent.putExtra("adWebUrl", TextUtils.isEmpty(url) ? Const.defaultLink() : url);
            startActivity(mallIntent);
        }
    }

    @Override
    protected void onResume() {
        mRegister = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("cardv_register", "");
        // isMachine builds skip the stored registration and always count as registered.
        if(CarDvApplication.instance.isMachine)mRegister = Connect.CARDV_REGISTER_OK;
        // Registered devices get a heartbeat check and Wi-Fi state tracking. Unregistered ones
        // just show the disconnected icons.
        if (Connect.CARDV_REGISTER_OK.equals(mRegister)) {
            queryConnectStatus();
            registerWifiState();
        } else {
            updateCardDvStatus(false);
        }
        queryNeetWorkStatus();
        // The audio service binding lasts only while this screen is in the foreground. It is
        // undone in onPause.
        AudioServiceController.getInstance().bindAudioService(this);
        super.onResume();
        Integer tag = (Integer) SPUtil.get(FeatureSelectActivity.this,
                SettingKey.updateLuaguage, 0);
        // A language change made while this screen was hidden leaves the flag above 0. The flag is
        // reset first so the restarted instance does not restart again, and then the activity
        // recreates itself so its layout reloads in the new language.
        if (tag > 0) {
            SPUtil.putAndApply(FeatureSelectActivity.this,
                    SettingKey.updateLuaguage, 0);
            FeatureSelectActivity.this.finish();
            Intent intent = new Intent(FeatureSelectActivity.this, this.getClass());
            FeatureSelectActivity.this.startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same condition as in onResume. Unregistering a receiver that was never registered
        // throws, so the two checks must stay identical.
        if (Connect.CARDV_REGISTER_OK.equals(mRegister)) {
            unregisterReceiver(mWifiBroadcastReceiver);
        }
        AudioServiceController.getInstance().unbindAudioService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateAdvReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying "socketErrorInfo" set to true marks the device as disconnected. Any
        // other result leaves mConnect unchanged.
        if (data != null) {
            boolean disConnect = data.getBooleanExtra("socketErrorInfo", false);;
            if(disConnect)socketDisconnect();
        }
    }

    public void socketDisconnect() {
        mConnect = false;
        updateCardDvStatus(mConnect);
    }

    public void wifiReconnect() {
        mConnect = true;
        updateCardDvStatus(mConnect);
    }

    private void registerWifiState() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mWifiBroadcastReceiver, iFilter);
    }

    /**
     * Both lists are cleared first, so rebuilding after the update broadcast does not append
     * duplicates.
     */
    private void init() {
        ActionImage actionImage = CarDvApplication.getInstance().getActionImage();
        imageUrlList.clear();
        linkUrlArray.clear();
        // With no downloaded adverts, drawable URIs are used instead of cached file paths.
        // isMachine picks the landscape variants, and isLenovo adds two more slides where other
        // builds get one.
        if (actionImage == null || actionImage.getAdv() == null) {
            String ad1 = "drawable://" + R.drawable.adw1;
            String ad2 = "drawable://" + R.drawable.adw2;
            String ad3 = "drawable://" + R.drawable.adw3;
            if(CarDvApplication.instance.isMachine){
                ad1 = "drawable://" + R.drawable.adw1_landscape;
                ad2 = "drawable://" + R.drawable.adw2_landscape;
                ad3 = "drawable://" + R.drawable.adw3_landscape;
            }
            imageUrlList.add(0, ad1);
            linkUrlArray.add(0, Const.defaultLink());
            if(VersionInfo.isLenovo()){
                imageUrlList.add(1, ad2);
                imageUrlList.add(2, ad3);
                linkUrlArray.add(1, Const.defaultLink());
                linkUrlArray.add(2, Const.defaultLink());
            }
        } else {
            List<Images> images = actionImage.getAdv().getImages();
            // Each downloaded advert maps to its cached file, Const.CACHE_ADV_PATH plus the file
            // name taken from the image URL, and to its own click link at the same index.
            for (int i = 0; i < images.size(); i++) {
                imageUrlList.add(i, Const.CACHE_ADV_PATH
                        + Utils.getFileName(images.get(i).getImage()));
                linkUrlArray.add(i, images.get(i).getUrl());
            }
        }
    }

    private void initBanner() {
        final ImagePagerAdapter fAdapter = new ImagePagerAdapter(this,
                imageUrlList, linkUrlArray, titleList,
                new ImagePagerAdapter.ItemClickListener() {
                    @Override
                    public void onClick(String uri) {
                        // Taps only act on links longer than Const.showShoppingMallLimit. With
                        // Wi-Fi on and no device connection, the mall opens directly; otherwise
                        // enterToMall(false) drops the device Wi-Fi first.
                        if (uri.length() > Const.showShoppingMallLimit) {
                            if (NetWorkStatus.isWifiEnabled(context)
                                    && !mConnect) {
                                enterToMall(true ,uri);
                            } else {
                                enterToMall(false ,uri);
                            }
                        }
                    }
                }).setInfiniteLoop(true);
        mViewFlow.setAdapter(fAdapter);
        // The side buffer is set to the real number of images, for example 1 for the built-in
        // single slide.
        mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数
        
        String uriString = CarDvApplication.getInstance().getHomePageUrl();
        // The mall entry shows only when the home page URL is longer than
        // Const.showShoppingMallLimit.
        if (uriString.length() <= Const.showShoppingMallLimit) {
            mFeatureMallView.setVisibility(View.GONE);
        } else {
            mFeatureMallView.setVisibility(View.VISIBLE);
        }
        

        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        // Starts at a multiple of the image count, for example 3000 for 3 images. This is far from
        // zero, so the infinite loop has room to scroll backward.
        mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放

        mViewFlow.setScrollParent((ScrollView) findViewById(R.id.scroll));
    }

    /**
     * Must run before initBanner and before any updateCardDvStatus call, because those use the
     * views bound here.
     */
    private void setview() {
        mCarDvView = (LinearLayout) findViewById(R.id.car_dv);
        mCarDvView.setOnClickListener(this);
        mCardv_status_icon = (ImageView) findViewById(R.id.cardv_status_icon);
        mCardv_status_right = (ImageView) findViewById(R.id.cardv_status_right);

        mWheelPressView = (LinearLayout) findViewById(R.id.wheel_pressure);
        mWheelPressView.setOnClickListener(this);

        mAirpurifierView = (LinearLayout) findViewById(R.id.air_purifier);
        // 隐藏胎压和空气净化
        mWheelPressView.setVisibility(View.GONE);
        mAirpurifierView.setVisibility(View.GONE);

        mFeatureMallView = (LinearLayout) findViewById(R.id.feature_mall);
        mFeatureMallView.setOnClickListener(this);
        mMallView = (ImageView) findViewById(R.id.mall_drawable);

        mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
        mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.car_dv:
            // The entry is disabled for 3000 ms so repeated taps cannot open the next screen or
            // dialog more than once.
            mCarDvView.setEnabled(false);
            enterToCarDv();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCarDvView.setEnabled(true);
                }
            }, 3000);
            break;
        case R.id.feature_mall:
            // Same rule as a banner tap, but using the home page URL. When the device Wi-Fi is in
            // use, the device is disconnected with no URL, and enterToMall then falls back to the
            // default link.
            if (NetWorkStatus.isWifiEnabled(context) && !mConnect) {
                String uriString = CarDvApplication.getInstance().getHomePageUrl();
                if (uriString.length() > Const.showShoppingMallLimit) {
                    enterToMall(true ,uriString);
                }
            } else {
                enterToMall(false ,null);
            }
            break;
        default:
            break;
        }
    }

    private void enterToCarDv() {
        // Unregistered devices go to registration. Registered but unconnected devices get a
        // choose-Wi-Fi or local-files dialog. Connected devices open the player page on the live
        // stream.
        if (Connect.CARDV_REGISTER_OK.equals(mRegister)) {
            if (mConnect) {
                VLCCallbackTask task = new VLCCallbackTask(this) {
                    @Override
                    public void run() {
                        // The live stream address is fetched inside the task body and handed to
                        // the player activity.
                        String s = DeviceSingleton.getSingleton().livingAddress();
                        DV_VidoPlayerActivity.start(CarDvApplication.getInstance(), s, null, 0, true);
                    }
                };
                task.execute();
            } else {
                new CustomerDialog(this).builder()
                        .setTitle(getResources().getString(R.string.title_tip))
                        .setMsg(getResources().getString(R.string.select_connect_content))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.select_connect),
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the app can switch Wi-Fi itself, it tries reconnecting first.
                                // The Wi-Fi selection screen opens when that cannot be done or
                                // reconnectWifi returns false.
                                if (CarDvApplication.instance.canConnectWifiByApk()) {
                                    if (!CarDvApplication.instance.reconnectWifi(toogleNetHandler)) {
                                        CarDvApplication.instance.selectWifiActivity();
                                    }
                                } else {
                                    CarDvApplication.instance.selectWifiActivity();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.select_local_files),
                                new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Offline mode is set before opening local files.
                                CarDvApplication.instance.isOffline = true;
                                startActivity(new Intent(FeatureSelectActivity.this, LocalResourceSelectActivity.class));
                            }
                        }).show();
            }
        } else {
            startActivity(new Intent(this, RegisterCarDvActivity.class));
        }
    }

    /**
     * With connect true, hides the progress dialog and opens the mall, using the default link when
     * uri is null or empty. With connect false, asks the application to disconnect the device
     * Wi-Fi, passing the same toogleNetHandler used by reconnectWifi.
     */
    private void enterToMall(boolean connect, String uri) {
        if (connect) {
            if (mProgressDialog != null) {
                mProgressDialog.hide();
            }
            Intent intent = new Intent(context, CarDvMallActivity.class);
            intent.putExtra("adWebUrl", TextUtils.isEmpty(uri)?Const.defaultLink():uri);
            startActivity(intent);
        } else {
            CarDvApplication.instance.disConnectWifi(this, toogleNetHandler);
        }
    }

    @Override
    public void switchNetResult(int netType) {
        super.switchNetResult(netType);
        // Once the switch reports ToogleToExternal, the mall opens with the default link.
        if (netType == CarDvApplication.ToogleToExternal) {
            Intent intenMall = new Intent(context, CarDvMallActivity.class);
            intenMall.putExtra("adWebUrl", Const.defaultLink());
            startActivity(intenMall);
        }
    }

    private void queryNeetWorkStatus() {
    }

    private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            // Only the Wi-Fi enabled and disabled states are handled. Disabled marks the device as
            // disconnected at once. Enabled repeats the heartbeat, because Wi-Fi being on does not
            // show whether the device itself is reachable.
            if (!TextUtils.isEmpty(actionString)) {
                if (actionString.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    if (WifiManager.WIFI_STATE_DISABLED == state) {
                        mConnect = false;
                        updateCardDvStatus(mConnect);
                        Log.d(TAG, "WIFI_STATE_DISABLED");
                    } else if (WifiManager.WIFI_STATE_ENABLED == state) {
                        queryConnectStatus();
                        Log.d(TAG, "WIFI_STATE_ENABLED");
                    }
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnReceiver, filter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mConnReceiver);
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Either network counts. After opening the mall once, the flag is cleared and this
            // receiver unregisters itself, so later changes do not reopen the mall.
            if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
                if (needOpen) {
                    mProgressDialog.hide();
                    Intent intenMall = new Intent(context,
                            CarDvMallActivity.class);
                    intenMall.putExtra("adWebUrl", Const.defaultLink());
                    startActivity(intenMall);
                    needOpen = false;
                    unregisterReceiver();
                }
            }
        }
    }

    /**
     * Sends a heartbeat. An empty reply means disconnected. Any non-empty reply first connects the
     * socket, then is pull-parsed as XML for the text of its Status element.
     */
    private void queryConnectStatus() {
        NetworkGet.netword(this, Const.heartBeat, new Success() {
            @Override
            public void run(String response) {
                if (TextUtils.isEmpty(response)) {
                    mConnect = false;
                    updateCardDvStatus(mConnect);
                } else {
                    CarDvApplication.getInstance().connectSocket();
                    ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                            response.getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    String status = "";
                    try {
                        parser.setInput(tInputStringStream, "UTF-8");
                        int type = parser.getEventType();
                        while (type != XmlPullParser.END_DOCUMENT) {
                            switch (type) {
                            case XmlPullParser.START_TAG:
                                String startName = parser.getName();
                                if ("Status".equals(startName)) {
                                    // If the reply has several Status elements, the last one read
                                    // wins.
                                    status = parser.nextText();
                                }
                                break;
                            }
                            type = parser.next();
                        }
                    } catch (Exception e) {
                        // On a parse error, status keeps whatever was read before the failure, so
                        // a reply with no Status element counts as disconnected.
                        e.printStackTrace();
                    }
                    if (Const.Success.equals(status)) {
                        mConnect = true;
                        // After connecting, the preparation job runs. Recording starts only if
                        // that job returns a non-empty response.
                        Utils.perpareJobAfterConnect(new Success() {
							@Override
							public void run(String response) {
								if(!TextUtils.isEmpty(response)){
									NetworkGet.begainRecording(new Success() {
								        @Override
								        public void run(String response) {
								        }
								    });
								}
							}
						});
                    } else {
                        mConnect = false;
                    }
                    // The icons are updated once per heartbeat, after mConnect is final.
                    updateCardDvStatus(mConnect);
                }
            }
        });
    }
    /**
     * Switches both status images together between their connected and disconnected drawables.
     */
    private void updateCardDvStatus(boolean connect) {
        if (connect) {
            mCardv_status_icon.setImageResource(R.drawable.tachograph_connect);
            mCardv_status_right.setImageResource(R.drawable.cardv_connect);
        } else {
            mCardv_status_icon.setImageResource(R.drawable.tachograph_disconnect);
            mCardv_status_right.setImageResource(R.drawable.cardv_disconnect);
        }
    }
}
