/*
 * Downloads an APK from a given URL into AppPaths.apkFile while a dialog shows the percentage,
 * then hands the file to the system installer. The constructor shows the dialog, and showDialog at
 * once starts a worker thread that streams the file and posts DOWNLOAD, DOWLOAD_FINISH or
 * DOWNLOAD_ERROR messages to a Handler. The Handler updates the bar and text, or starts the
 * install. The worker and the Cancel button share the cancelled flag, and the worker writes
 * progress before each message that reads it.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrera.recruit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//弹出对话框的形式显示进度

public class AppUpdateDialog {
    private Activity activity;
    private Dialog dialog;
    private boolean forceUpdate = false;
    private String downloadUrl = "";
    private Thread downloadThread;
    /**
     * Set by the Cancel button and by the worker at end of stream; the copy loop checks it after
     * each write and exits once it is true.
     */
    private boolean cancelled = false;
    private int progress;
    private static final int DOWNLOAD = 1;
    private static final int DOWLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 0x102;

    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * The handler field is initialized before this body runs, so showDialog can start the download
     * at once.
     */
    public AppUpdateDialog(Activity activity, String downloadUrl, boolean forceUpdate) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.forceUpdate = forceUpdate;
        showDialog();
    }

    private void startDownload(final String savePath) {
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // A missing length comes back as -1, which abs turns into 1 for the percentage
                    // division below.
                    int length = Math.abs(conn.getContentLength());
                    InputStream is = conn.getInputStream();

                    // The folder is created first because FileOutputStream cannot create missing
                    // parent directories; savePath is expected to lie inside AppPaths.appDir.
                    File file = new File(AppPaths.appDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    File ApkFile = new File(savePath);
                    FileOutputStream fos = new FileOutputStream(ApkFile);

                    long count = 0L;
                    byte buf[] = new byte[1024];

                    do {
                        int numread = is.read(buf);
                        count = Math.abs(count + numread);
                        // The percentage is computed as a long before narrowing; for example,
                        // 512000 of 1024000 bytes gives 100*512000/1024000 = 50.
                        progress = (int) (100L * count / length);
                        //更新进度
                        handler.sendEmptyMessage(DOWNLOAD);
                        // read returns -1 at end of stream; a progress message has already gone
                        // out, so FINISH follows it, and setting cancelled ends the loop.
                        if (numread <= 0) {
                            //下载完成通知安装
                            handler.sendEmptyMessage(DOWLOAD_FINISH);
                            cancelled = true;
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelled);

                    fos.close();
                    is.close();

                } catch (Exception e) {
                    // Any failure while connecting, reading or writing reaches the handler as
                    // DOWNLOAD_ERROR.
                    Message msg = new Message();
                    msg.what = DOWNLOAD_ERROR;
                    AppUpdateDialog.this.handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

        });
        downloadThread.start();
    }

    /**
     * Bound to the looper of the thread that constructs this object, so bar, text and dialog
     * changes run there rather than on the download thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // A negative percentage is not shown; instead the bar creeps up one point per
                    // message while it is below 100.
                    if (progress < 0) {
                        int value = Math.abs(progressBar.getProgress());
                        //刷新进度条
                        if (value > progress && value < 100) {
                            statusText.setText("已下载：" + (value + 1) + "%");
                            progressBar.setProgress(value + 1);
                        }
                    } else{
                        statusText.setText("已下载：" + progress + "%");
                        progressBar.setProgress(progress);
                    }
                    break;

                case DOWLOAD_FINISH:
                    statusText.setText("下载完成");
                    progressBar.setProgress(100);
                    //安装程序
                    installApk();
                    break;

                case DOWNLOAD_ERROR://更新错误提示
                    try {
                        // The worker is interrupted before the dialog closes and a toast reports
                        // the failure.
                        downloadThread.interrupt();
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    dialog.dismiss();
                    Toast.makeText(activity, "更新apk失败!", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 安装APK文件
     */
    private void installApk() {
        // The progress dialog closes before the file check, so it is gone even when no file is
        // found.
        dialog.dismiss();
        // Reads the same AppPaths.apkFile path that showDialog passed to startDownload, so the two
        // must stay in step; a missing file ends here silently.
        File apkFile = new File(AppPaths.apkFile);
        if (!apkFile.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(activity, "com.app.lorrera.fileProvider", apkFile);
            Intent intento = new Intent(Intent.ACTION_VIEW);
            intento.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intento.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intento.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activity.startActivity(intento);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Html.fromHtml("<font color=#4e74d9>软件版本更新</font>"));
        View v = LayoutInflater.from(activity).inflate(R.layout.enp_upadte_app_layout, null);
        statusText = v.findViewById(R.id.notify_updata_values_tv);
        progressBar = v.findViewById(R.id.notify_updata_progress);

        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // In forced mode, Cancel resets hasCheckedVersion so the next check runs again,
                // then finishes the activity and ends the process; otherwise only the copy loop
                // stops and the dialog closes.
                cancelled = true;
                if (forceUpdate && activity != null) {
                    UrlConfig.hasCheckedVersion = false;
                    activity.finish();
                    System.exit(0);
                }
                arg0.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // With back presses and outside touches blocked, the Cancel button is the only way to
        // leave the dialog before the download ends.
        dialog.setCancelable(false);
        dialog.show();
        startDownload(AppPaths.apkFile);
    }
}
