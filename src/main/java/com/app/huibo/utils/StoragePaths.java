/*
 * Path constants for the app's storage, resolved once when the class loads. Text data, images and
 * secretary files go under an internal folder; logs, voice, video and the APK path go under an
 * external one. Loading the class calls AppContextHolder.getContext(), so a context must be
 * available before first use. moveCacheFiles copies files from an external cache folder into the
 * internal one, and getSecretaryFilePath builds file names per message type when a token is
 * stored.
 */
package com.app.huibo.utils;

import android.text.TextUtils;

import com.app.huibo.callback.AppContextHolder;

import java.io.File;

/**
 * Desc 储存路径常量
 */

public class StoragePaths {

    // app内部储存路径
    public static final String appFilesDir        = AppContextHolder.getContext().getFilesDir() + "/SampleFiles";
    // app外部储存根路径
    public static final String externalAppDir      = CommonUtils.getExternalStoragePath() + "/com.sample.zhaopin";

    // 历史搜索
    public static final String historySearchDataFile = appFilesDir + "/historySearchData.txt";
    // 足迹
    public static final String footprintFile       = appFilesDir + "/足迹.txt";
    // 组合搜索历史记录
    public static final String combinedSearchHistoryFile = appFilesDir + "/组合搜索历史记录.txt";
    // 7天内查看过的职位ID文件
    public static final String recentJobViewedIdFile = appFilesDir + "/七天内查看过的职位id.txt";
    // 附近工作搜索条件
    public static final String nearbyJobSearchFile = appFilesDir + "/附近工作搜索条件.txt";


    public static final String imageDir            = appFilesDir + "/image";// app内部储存图片存放路径
    public static final String logFile             = externalAppDir + "/log.log";
    public static final String crashLogFile     = externalAppDir + "/SampleZhaoPinCrash.log";// App崩溃日志
    public static final String voiceDir            = externalAppDir + "/voice";// app外部储存-语音存放路径
    public static final String videoDir            = externalAppDir + "/video";// app外部储存-视频存放路径

    /**
     * Not final, and the name includes the version name read when the class loads.
     */
    public static String apkPath        = externalAppDir + File.separator + "示例招聘" + CommonUtils.getVersionName() + ".apk";


    //把外部缓存目录中的文件复制到app内部储存路径
    public static void moveCacheFiles() {
        try {
            String cacheDir = AppContextHolder.getContext().getExternalCacheDir() + "/SampleCacheFiles";
            File dir = new File(cacheDir);
            // 如果文件夹存在，则复制文件
            if (dir.exists()) {
                // Each entry is copied under the same name into appFilesDir, replacing any file
                // already there.
                String[] children = dir.list();
                for (String aChildren : children) {
                    FileUtils.copyFile(cacheDir + "/" + aChildren, appFilesDir + "/" + aChildren);
                }
                new File(cacheDir).delete();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    //获取小秘书文件路径
    public static String getSecretaryFilePath(int secretary) {
        // Without a stored token, every type returns an empty string.
        if(!TextUtils.isEmpty(AppPreferences.getTokens())){
            // Types 1 to 4 each map to one file name prefixed with
            // CommonUtils.getFileNamePrefix(); for example, 2 gives appFilesDir + "/" + prefix +
            // "兼职小秘书.txt". Any other number returns "".
            if (secretary == 1) {
                return appFilesDir + "/" + CommonUtils.getFileNamePrefix() + "求职小秘书.txt";
            } else if (secretary == 2) {
                return appFilesDir + "/" + CommonUtils.getFileNamePrefix() + "兼职小秘书.txt";
            } else if (secretary == 3) {
                return appFilesDir + "/" + CommonUtils.getFileNamePrefix() + "系统通知.txt";
            } else if (secretary == 4) {
                return appFilesDir + "/" + CommonUtils.getFileNamePrefix() + "示例客服.txt";
            }
        }
        return "";
    }
}
