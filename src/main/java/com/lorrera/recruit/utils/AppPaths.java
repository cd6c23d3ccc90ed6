/*
 * Fixed file and directory paths, computed once when the class initializes. appDir sits under the
 * storage root, and filesDir sits under the app's internal files directory.
 */
package com.lorrera.recruit.utils;

import com.lorrera.recruit.app.App;

import java.io.File;

public class AppPaths {
    public static final String appDir = CommonUtils.getStorageRoot() + "/com.mingtu.qiye/";
    /**
     * Calls App.getInstance() during class initialization, so the first use of any path here must
     * come after that instance is available.
     */
    public static final String filesDir = App.getInstance().getFilesDir() + "/MingTuFiles";
    public static final String imageDir = filesDir + "/image/";
    public static final String voiceDir = filesDir + "/voice/";

    public static final String logFile = appDir + "/enp_log.log";
    public static final String welcomeAdvCacheFile = filesDir + "/enp_welcomeAdvCache.txt";
    public static final String findSearchConditionFile = filesDir+"/enp_findSearchResumeCondition.txt";
    public static final String searchWorkAddressFile = filesDir+"/enp_searchHopeWorkAddress.txt";

    public static final String crashLogFile = appDir + "/MingTuQiYeCrash.log";
    /**
     * The APK name includes the version name from CommonUtils, so each version gets its own file.
     */
    public static final String apkFile = appDir + File.separator + "明途全职" + CommonUtils.getVersionName() + ".apk";
}
