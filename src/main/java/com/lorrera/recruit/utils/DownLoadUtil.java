/*
 * Hands a file download to the system DownloadManager and shows a toast when that download
 * finishes. downloadFile queues the request, then registers a DownloadCompleteReceiver keyed to
 * the returned id. Unregistering is tied to the activity's ON_DESTROY, so the receiver lives as
 * long as the activity, not just as long as the download.
 */
package com.lorrera.recruit.utils;

import android.app.DownloadManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.URLUtil;

import com.app.huibo.utils.ToastUtils;

public class DownLoadUtil {

    private static final String TAG = DownLoadUtil.class.getSimpleName();

    public static void downloadFile(FragmentActivity activity, String url, String contentDisposition, String mimeType) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //下载中和下载完成后都显示通知
        //不允许通过计费网络下载
        request.setAllowedOverMetered(false);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        // With the metered and roaming settings, this limits the download to Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        // The saved name is guessed from the URL, the content disposition and the MIME type. The
        // file goes to the public Downloads directory.
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        Log.d(TAG, "fileName: " + fileName);
        //设置下载文件保存的路径和文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(request);  //添加一个下载任务
        Log.d(TAG, "downloadId:{}" + id);

        final DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(id);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Each call registers its own receiver. Two downloads from one activity leave two
        // receivers, and each reacts only to its own id.
        activity.registerReceiver(receiver, filter);

        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                Log.d(TAG, "onDestroy: unregisterReceiver");
                activity.unregisterReceiver(receiver);
            }
        });
    }

    private static class DownloadCompleteReceiver extends BroadcastReceiver {

        private final long downloadId;

        public DownloadCompleteReceiver(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive. intent: " + (intent != null ? intent.toUri(0) : null));
            //判断是否下载完成的广播
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                //获取下载的文件id
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.d(TAG, "downloadId: " + downloadId);
                // Completion broadcasts for other downloads produce no toast, and neither do
                // intents without an id, which read as -1.
                if (downloadId == this.downloadId) {
                    ToastUtils.show("下载完成");
                }
            }
        }
    }
}
