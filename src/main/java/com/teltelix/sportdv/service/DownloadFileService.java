/*
 * A bound service that tracks one video download in static fields, so the static addAndStart can
 * start a download without a service instance, and only while the previous one has finished. The
 * DownloadFile thread reports through mThreadCallBack into setUIProgress. setUIProgress forwards
 * each value to the registered fragment callback, and on a code above 100 it calls cleanup to mark
 * the service idle again. Binding returns MyBinder, whose getService gives callers the instance
 * for cancelDownLoad and for registering the callback.
 */
package com.teltelix.sportdv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.entity.Video;
import com.teltelix.sportdv.fragment.ResGroupFragment;

/**
 * 文件下载服务类
 */
public class DownloadFileService extends Service {

    private static final String TAG = "DownloadFileService";
    /**
     * Set by addDownloadCallBack and cleared by removeDownloadCallBack; there is a single
     * listener, so a later registration replaces the earlier one.
     */
    static ResGroupFragment.DownloadCallBack downloadCallBack = null;
    static CallBack mThreadCallBack = null;
    static boolean downloadCallBackSwich = false;
    public static boolean bDownComplete = true; //是否下载完成，默认完成
    private static DownloadFile downloadThread = null;
    static Video downVideo = null;//下载的视频
    /**
     * 调用者使用，实现此接口，每下载得到一块数据时告知调用者更新UI
     */
    public interface CallBack {
        void execute(int length);
    }

    public Video getDownVideoInfo() {
        return downVideo;
    }

    /**
     * 调用者调用，bDownComplete为true表示此时下载空闲，false表示正在下载；目前没有队列，只能同时下载一个文件
     */
    public static synchronized void addAndStart(String sPath, String sName, int videoPos) {
        // This callback is recreated here after cleanup nulls it, so each download gets a fresh
        // one. Both are synchronized, so cleanup cannot null it between this check and its use.
        if (mThreadCallBack == null) {
            mThreadCallBack = new CallBack() {

                @Override
                public void execute(int p) {
                    setUIProgress(p);
                }
            };
        }

        // When a download is running, the request is dropped. A toast is shown only if
        // videoIsDownload matches the name against the current download.
        if (bDownComplete) { //是否下载完成，默认完成
            Video videoItem = new Video();
            videoItem.setFpath(sPath);
            videoItem.setName(sName);
            videoItem.setPosition(videoPos);

            downVideo = videoItem;
            // A setting of 0, also the default when unset, selects the fixed English toast; any
            // other value uses the string resource.
            Integer languge = (Integer) SPUtil.get(CarDvApplication.instance, SettingKey.device_luaguage, 0);
            if (languge == 0) {
                Toast.makeText(CarDvApplication.instance, "File begin download", Toast.LENGTH_SHORT).show();

            }else{
                Toast.makeText(CarDvApplication.instance, CarDvApplication.instance.getResources().getString(R.string.video_begain_download), Toast.LENGTH_SHORT).show();

            }
            startDownLoad(downVideo);
        } else { //正在下载
            boolean result = videoIsDownload(sName);
            if (result) {
                Toast.makeText(CarDvApplication.instance, CarDvApplication.instance.getResources().getString(R.string.video_is_download), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does not check bDownComplete itself, since the busy check lives in addAndStart; it always
     * returns false.
     */
    public static boolean startDownLoad(Video videoItem) {
        String path = videoItem.getFpath();
        downloadThread = new DownloadFile(path, videoItem.getName(), mThreadCallBack);
        downloadThread.start();
        bDownComplete = false;
        return false;
    }

    /**
     * Only sets the thread's cancel flag. The service goes idle later, when the thread reports 200
     * and setUIProgress calls cleanup.
     */
    public void cancelDownLoad() {
        if (downloadThread != null) {
            downloadThread.cancelRun();
        }
    }

    /**
     * Cancels the running thread without waiting for it to stop, then starts the new one at once;
     * both threads report through the same mThreadCallBack.
     */
    private static void updateDownLoad(Video videoItem) {
        if (downloadThread != null) {
            downloadThread.cancelRun();
        }

        downVideo = videoItem;
        String path = videoItem.getFpath();
        downloadThread = new DownloadFile(path, videoItem.getName(), mThreadCallBack);
        downloadThread.start();
        bDownComplete = false;
    }

    /**
     * Runs on the download thread, because it is called from the DownloadFile callback.
     */
    private static void setUIProgress(int pro) {
        Log.d(TAG, "setUIProgress ");
        if (downloadCallBackSwich) {
            int postiotion = downVideo.getPosition();
            Log.d(TAG, "setUIProgress videoPosition:" + postiotion);
            if (downloadCallBack != null) {
                downloadCallBack.execute(downVideo, pro);
            }
        }

        // 100 marks the video complete. 150 and 200 reset the service through cleanup, while -1
        // matches neither branch and leaves bDownComplete false.
        if (pro == 100) {
            downVideo.setComplete(true);
        } else if (pro > 100) {
            cleanup();
        }
    }

    /**
     * Synchronized on the class like addAndStart, so a new request cannot interleave with this
     * reset.
     */
    private static synchronized void cleanup() {
        mThreadCallBack = null;
        bDownComplete = true;
        downloadThread = null;
        downVideo = null;
    }

    public void addDownloadCallBack(ResGroupFragment.DownloadCallBack downloadCallBack) {
        DownloadFileService.downloadCallBack = downloadCallBack;
        downloadCallBackSwich = true;
    }

    public void removeDownloadCallBack() {
        downloadCallBackSwich = false;
        downloadCallBack = null;
        Log.i(TAG, "removeDownloadCallBack");
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public DownloadFileService getService() {
            return DownloadFileService.this;
        }
    }


    /**
     * Compares only the parts before the first dot and reports a match when the shorter is a
     * prefix of the longer. Example: current name A_001.MP4 and request A_001.JPG both give A_001,
     * so the result is true.
     */
    public static boolean videoIsDownload(String videoName) {
        boolean result = false;
        if (downVideo == null) {
            return result;
        } else {
            String downString = downVideo.getName().split("\\.")[0];
            String needString = videoName.split("\\.")[0];
            if (downString.length() > needString.length()) {
                result = downString.startsWith(needString);
            } else {
                result = needString.startsWith(downString);
            }
            return result;
        }
    }
}
