/*
 * Installs itself as the process-wide default uncaught-exception handler once init runs. On a
 * crash it gathers app and device details into a map and appends them, with the stack trace, to a
 * crash log file. It then starts the welcome screen on a new thread, waits three seconds and kills
 * the process. The singleton keeps the Context from init for the restart. It also keeps the
 * handler it replaced, which is used only when handleException returns false, that is, for a null
 * throwable.
 */
package com.app.huibo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.app.huibo.activity.WelcomeActivity;
import com.app.huibo.callback.AppContextHolder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * run time exception handler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same saved
     * context and previous handler.
     */
    private static CrashHandler instance = new CrashHandler();
    /**
     * Captured in init before this object replaces it as the default.
     */
    private Thread.UncaughtExceptionHandler defaultHandler; // default exception handler
    private Context context;
    /**
     * Filled by collectDeviceInfo on each crash; being a HashMap, the log lines follow its
     * iteration order, not insertion order, and a repeated key overwrites the earlier value.
     */
    private Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Four-digit year then two-digit month, day, hour, minute and second, joined by dashes;
     * written just before each stack trace.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {

    }

    private void collectDeviceInfo() {
        try {
            // An exception while reading any value stops the remaining puts, but values already
            // stored stay in the map.
            deviceInfo.put("账号名称", AppPreferences.getUsername());
            deviceInfo.put("用户名", AppPreferences.getUsername() + "");
            deviceInfo.put("App版本名称", CommonUtils.getVersionName());
            deviceInfo.put("App版本号", CommonUtils.getVersionCode() + "");
            deviceInfo.put("账号名", AppPreferences.getUsername());
            String maker = Build.MANUFACTURER;
            String model = Build.MODEL;
            String osVer = Build.VERSION.RELEASE;
            deviceInfo.put("手机型号", maker + " " + model);
            deviceInfo.put("手机系统版本号", osVer);
        } catch (Exception e) {
            // The exception is swallowed so a failure while gathering details never stops the log
            // from being written.
            e.getLocalizedMessage();
        }
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * custom the exception handler, return true, just handle exception info
     *
     * @param ex
     * @return
     */
    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;
        // Device info must be collected before saveCrashLog, which reads deviceInfo.
        collectDeviceInfo();
        saveCrashLog(ex);

        // The restart runs on its own thread with a prepared Looper while the crashing thread
        // sleeps in uncaughtException; Looper.loop keeps that thread alive until killProcess ends
        // the process.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                restartApp();
                Looper.loop();
            }
        }.start();

        return true;
    }

    private boolean restartApp() {
        // context stays null until init has run; then no activity is started and false is
        // returned, a value handleException does not read.
        if (context != null) {
            Intent intent = new Intent(AppContextHolder.getContext(), WelcomeActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
            // with it removes the crashed task so the welcome screen becomes the only activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * save error log to txt file
     *
     * @param ex
     */
    private void saveCrashLog(Throwable ex) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("----------------当前crash日志所属App：示例求职全职App\n---------------");

            // The earlier file contents are read back and placed after the header, so each crash
            // rewrites the whole file: the old entries followed by the new one.
            String logContents = FileUtils.readFileText(StoragePaths.crashLogFile);
            sb.append(logContents);

            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key).append(" :").append(value).append("\n");
            }
            sb.append("=========================\n");

            StringWriter writer = new StringWriter();
            PrintWriter pWriter = new PrintWriter(writer);
            // The exception and then every cause in its chain are printed into one in-memory
            // writer, which becomes a single block of text.
            ex.printStackTrace(pWriter);

            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pWriter);
                cause = cause.getCause();
            }

            pWriter.close();
            String result = writer.toString();

            sb.append(dateFormat.format(new Date())).append(result);
            sb.append("=========================");

            FileUtils.writeFileText(StoragePaths.crashLogFile, sb.toString());
        } catch (Exception e) {
            // A failure here is only logged; the restart and process kill still happen.
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    /**
     * init
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Only crashes on threads without their own handler reach this one, so it is set up early.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for any non-null throwable, so the default handler runs
        // only for a null one. Otherwise the thread sleeps 3000 ms, giving the restart thread time
        // to start WelcomeActivity, before the process is killed and exit status 1 is set.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.getLocalizedMessage();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}
