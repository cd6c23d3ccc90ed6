/*
 * Collection of static device helpers that all reach the system through ContextHolder's context,
 * except isMainProcess, which takes its own. It copies text to the clipboard, reads device
 * identifiers and the wlan0 MAC address, and caches the channel name into BasicPrefs. It also
 * checks whether this is the main process and whether notifications are allowed. Identifier
 * lookups catch their failures and fall back to an empty string rather than throwing.
 */
package com.lorrera.basic.util.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorrera.basic.context.ContextHolder;
import com.lorrera.basic.util.BasicPrefs;
import com.mcxiaoke.packer.helper.a_2;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {

    private static final String TAG = "a";

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) ContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // No clipboard service means the copy is skipped silently.
        if (clipboard == null)
            return;
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    public static String getAndroidId() {
        Context context = ContextHolder.getContext();
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void cacheChannelName() {
        try {
            Context context = ContextHolder.getContext();
            String appChannelName = BasicPrefs.getChannelName();
            // Computed only when nothing is cached, so after the first successful store a_2.a is
            // not called again.
            if (TextUtils.isEmpty(appChannelName)) {
                appChannelName = a_2.a(context);
                BasicPrefs.setChannelName(appChannelName);
                Log.d(TAG, "tester getChannelName: appChannelName = " + appChannelName);
            }
        } catch (Exception e) {
            // Any failure, including a missing context, is logged and leaves the stored channel
            // name unchanged.
            ExceptionLogger.log(TAG, e);
        }

    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        Context context = ContextHolder.getContext();
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service returns an empty value instead of throwing.
        if (telephonyManager == null) {
            return getEmptyValue();
        }

        try {
            // 通过反射获取双卡imei，取较小的一个
            Method method = telephonyManager.getClass().getMethod("getImei", Integer.TYPE);
            String imei0 = (String) method.invoke(telephonyManager, 0);
            String imei1 = (String) method.invoke(telephonyManager, 1);
            if (TextUtils.isEmpty(imei1)) {
                return imei0;
            } else {
                if (!TextUtils.isEmpty(imei0)) {
                    // With both IMEIs present, the lexicographically smaller is returned; e.g.
                    // "862" and "861" give "861".
                    return imei0.compareTo(imei1) > 0 ? imei1 : imei0;
                }
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 反射失败后尝试用getDeviceId获取
            return telephonyManager.getDeviceId();
        } catch (Exception e1) {
            // Any failure of getDeviceId ends with an empty value.
            e1.getLocalizedMessage();
        }
        return getEmptyValue();
    }

    public static String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, compared case-insensitively, is read; without
                // one the loop ends and "" is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface with no hardware address returns "" at once.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon; e.g. bytes 0x0A and
                    // 0x1B give "0A:1B:".
                    res1.append(String.format("%02X:", b));
                }

                // Drops the trailing colon, so "0A:1B:" becomes "0A:1B".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String getEmptyValue() {
        return "";
    }

    //手机当前的进程号是否属于主进程
    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am
                    .getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Requires both this pid and a process name equal to the package name, so a
                // secondary process named like "pkg:push" is not the main one.
                if (info.pid == myPid && TextUtils.equals(mainProcessName, info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 手机通知权限是否开启
     */
    public static boolean isNotificationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Zero is the library's IMPORTANCE_NONE, meaning notifications are blocked; any other
            // importance counts as enabled.
            int imp = NotificationManagerCompat.from(ContextHolder.getContext()).getImportance();
            if (imp == 0)
                return false;
            return true;
        }
        // Below Android O, the overall notification switch decides.
        return NotificationManagerCompat.from(ContextHolder.getContext()).areNotificationsEnabled();
    }

}
