/*
 * Checks and requests runtime permissions by request code: 2305 location, 2306 camera, 2307
 * microphone, 2308 storage, 2311 calendar, 2312 phone state. Results go to the single
 * PermissionCallback held on the shared instance. Below Android 6.0, dispatchPermissionRequest
 * reports these codes as granted at once, testing only that the camera opens. From 6.0 it either
 * asks through AndPermission, with a RationaleListener dialog and a PermissionActionListener for
 * results, or just checks current grants and offers a dialog leading to system settings. Callers
 * must call setCallback first, because results go to whichever callback was set last.
 */
package com.app.huibo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.app.huibo.R;
import com.app.huibo.widget.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Eager instance shared by all callers, so callback is shared as well.
     */
    private static PermissionHelper instance = new PermissionHelper();
    /**
     * The last value set wins; while it is null, checks still run and dialogs still appear, but no
     * result is reported.
     */
    private PermissionCallback callback;

    private PermissionHelper() {
    }

    /**
     * Tests the camera by opening it and writing its own parameters back. Any exception on open or
     * setParameters marks it unusable, and the camera is released either way so others can open
     * it.
     */
    private boolean isCameraUsable() {
        Camera mCamera = null;
        boolean canUse = true;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        }
        return canUse;
    }

    /**
     * 检测摄像头是否可用, 适用于6.0以下
     */
    private boolean checkCameraAvailable() {
        // From 6.0 the runtime permission flow covers the camera, so this returns true without
        // opening it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isCameraUsable();
        } else {
            return true;
        }
    }

    /**
     * 获取相机
     */
    private void requestCamera(Activity activity) {
        // Checks the current grant only; no system prompt is shown.
        boolean hasCamera = AndPermission.hasPermission(activity, com.yanzhenjie.permission.Permission.CAMERA);
        // The result is reported before the dialog, so on denial the callback gets false while the
        // settings dialog is being shown.
        if (callback != null) {
            List<String> cameras = new ArrayList<>();
            cameras.add(Manifest.permission.CAMERA);
            callback.onPermissionResult(activity, cameras, hasCamera);
        }
        if (!hasCamera) {
            showGoToSettingsDialog(activity,
                    activity.getResources().getString(R.string.request_camera_setting),
                    2306);
        }
    }

    /**
     * 获取录音权限
     */
    private void requestMicrophone(Activity activity) {
        // Same pattern as requestCamera, applied to the RECORD_AUDIO grant.
        boolean hasMicrophone = AndPermission.hasPermission(activity, com.yanzhenjie.permission.Permission.MICROPHONE);
        if (callback != null) {
            List<String> microphones = new ArrayList<>();
            microphones.add(Manifest.permission.RECORD_AUDIO);
            callback.onPermissionResult(activity, microphones, hasMicrophone);
        }
        if (!hasMicrophone) {
            showGoToSettingsDialog(activity,
                    activity.getResources().getString(R.string.request_microphone_setting),
                    2307);
        }

    }

    public static PermissionHelper getInstance() {
        // instance is set at class load, so a new one is created here only if it is null.
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    private com.yanzhenjie.permission.RationaleListener createRationaleListener(final Activity activity, final String message,
                                         final String[] permissions) {
        // Passing the permission array on lets the rationale dialog recognise storage requests by
        // reference.
        return new RationaleListener(this, activity, message, permissions);
    }

    /**
     * 魅族6.0及以上机型请求相机权限时需额外检测相机是否可用
     */
    private boolean isMeizuCameraRestricted(List<String> permissionList) {
        // API 23+ camera grants on this brand are checked again by opening the camera. See
        // PermissionActionListener.onSucceed.
        return Build.BRAND.equals("Meizu")&& permissionList.contains(Manifest.permission.CAMERA)&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 请求定位权限
     * @param context
     * @param showSettingsDialog
     */
    public boolean requestLocation(Object context, boolean showSettingsDialog) {
        // The activity is used for permission checks and dialog resources, while the callback
        // receives the original context object.
        Activity activity = CommonUtils.getActivity(context);
        // Counts as granted only when all three location permissions are granted, 0 being
        // PackageManager.PERMISSION_GRANTED; the callback list names only fine and coarse
        // location.
        boolean hasLocationPermission = ((ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == 0)
                && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == 0)
                && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS) == 0));
        // When false the method only reports; dispatchPermissionRequest passes
        // retryWithoutRationale here.
        if (showSettingsDialog) {
            if (!hasLocationPermission) {
                showGoToSettingsDialog(activity,
                        activity.getResources().getString(R.string.stop_location_permission_msg),
                        2305);
            }
        }
        if (callback != null) {
            List<String> locations = new ArrayList<>();
            locations.add(Manifest.permission.ACCESS_FINE_LOCATION);
            locations.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            callback.onPermissionResult(context, locations, hasLocationPermission);
        }
        return hasLocationPermission;
    }

    /**
     * 查看权限
     *
     * @param context
     * @param requestCode
     */
    public void requestPermission(Object context, final int requestCode) {
        // Default entry point: asks with a rationale dialog, and the flag passed on lets the
        // non-rationale location path show its settings dialog.
        requestPermissionWithRationale(context, requestCode, true);
    }

    /**
     * 查看权限
     *
     * @param context
     * @param requestCode
     * @param showRationale
     */
    public void requestPermissionWithRationale(Object context, final int requestCode,
                                               boolean showRationale) {
        // retryWithoutRationale is read only on the non-rationale location path, where it decides
        // whether the settings dialog appears.
        dispatchPermissionRequest(context, requestCode, showRationale, true);
    }

    public void dispatchPermissionRequest(Object context, final int requestCode,
                                          boolean showRationale, boolean retryWithoutRationale) {
        Activity activity = CommonUtils.getActivity(context);
        String rationaleMessage = "";
        // Nothing is reported when no activity can be resolved from the context.
        if (activity == null) {
            return;
        }
        // Before Android 6.0 permissions are granted at install time, so the listed codes report
        // success without asking; any other code reports nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 是否是6.0系统
            switch (requestCode) {
                case 2312: // 手机状态
                    if (callback != null) {
                        List<String> reqs = new ArrayList<>();
                        reqs.add(Manifest.permission.READ_PHONE_STATE);
                        callback.onPermissionResult(context, reqs, true);
                    }
                    break;
                case 2305: // 定位
                    if (callback != null) {
                        List<String> reqs = new ArrayList<>();
                        reqs.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        reqs.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        callback.onPermissionResult(context, reqs, true);
                    }
                    break;
                case 2308: // 存储
                    if (callback != null) {
                        List<String> reqs = new ArrayList<>();
                        reqs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        reqs.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        callback.onPermissionResult(context, reqs, true);
                    }
                    break;
                case 2311: // 日历
                    if (callback != null) {
                        List<String> reqs = new ArrayList<>();
                        reqs.add(Manifest.permission.READ_CALENDAR);
                        reqs.add(Manifest.permission.WRITE_CALENDAR);
                        callback.onPermissionResult(context, reqs, true);
                    }
                    break;
                case 2306: // 相机
                    // An install-time grant doesn't prove the camera works, so it is opened to
                    // test it; on failure a plain settings dialog appears and the callback is not
                    // called.
                    if (checkCameraAvailable()) {
                        if (callback != null) {
                            List<String> reqs = new ArrayList<>();
                            reqs.add(Manifest.permission.CAMERA);
                            callback.onPermissionResult(context, reqs, true);
                        }
                    } else {
                        showSettingsDialog(activity, activity.getResources().getString(R.string.request_camera_setting));
                    }
                    break;
                case 2307: // 录音
                    if (callback != null) {
                        List<String> reqs = new ArrayList<>();
                        reqs.add(Manifest.permission.RECORD_AUDIO);
                        callback.onPermissionResult(context, reqs, true);
                    }
                    break;
            }
        } else {
            // The permissions array is chosen per request code and also passed to the rationale
            // listener. RationaleListener compares it by reference against Permission.STORAGE, so the storage
            // case must keep passing that same array.
            if (showRationale) {
                // Only the six listed codes get a permission array and a rationale message.
                String[] permissions = null;
                switch (requestCode) {
                    case 2307: // 录音
                        permissions = com.yanzhenjie.permission.Permission.MICROPHONE;
                        rationaleMessage = activity.getResources().getString(R.string.stop_recode_video_permission_msg);
                        break;
                    case 2308: // 存储
                        permissions = com.yanzhenjie.permission.Permission.STORAGE;
                        rationaleMessage = activity.getResources().getString(R.string.stop_storage_permission_msg);
                        break;
                    case 2306: // 相机
                        permissions = com.yanzhenjie.permission.Permission.CAMERA;
                        rationaleMessage = activity.getResources().getString(R.string.stop_camera_permission_msg);
                        break;
                    case 2305: // 定位
                        permissions = com.yanzhenjie.permission.Permission.LOCATION;
                        rationaleMessage = activity.getResources().getString(R.string.stop_location_permission_msg);
                        break;
                    case 2311:// 日历
                        permissions = com.yanzhenjie.permission.Permission.CALENDAR;
                        rationaleMessage = activity.getResources().getString(R.string.request_calendar_permission_msg);
                        break;
                    case 2312:// 手机状态
                        // Phone state uses a fresh one-element array, so it can never match
                        // Permission.STORAGE by reference in RationaleListener.
                        permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                        rationaleMessage = activity.getResources().getString(R.string.request_phone_permission_msg);
                        break;
                }
                // Results come back to PermissionActionListener with this requestCode; the
                // RationaleListener supplies the dialog used when AndPermission asks for a
                // rationale.
                Request requestWithRationale = AndPermission.with(activity);
                requestWithRationale.requestCode(requestCode);
                requestWithRationale.permission(permissions);
                requestWithRationale.callback(new PermissionActionListener(context));
                requestWithRationale.rationale(createRationaleListener(activity, rationaleMessage, permissions));
                requestWithRationale.start();
            } else {
                // Without a rationale nothing is requested from the system: each case checks the
                // current grant and may show a settings dialog, and calendar and phone state have
                // no case, so they report nothing.
                switch (requestCode) {
                    case 2308: // 存储
                        // Passing false suppresses the callback, so on this path storage only
                        // shows the settings dialog when it is missing.
                        this.requestStorage(activity, false);
                        break;
                    case 2306: // 相机
                        this.requestCamera(activity);
                        break;
                    case 2307: // 录音
                        this.requestMicrophone(activity);
                        break;
                    case 2305: // 定位
                        this.requestLocation(activity, retryWithoutRationale);
                        break;
                }
            }
        }
    }


    /**
     * Receives AndPermission results for requests built in dispatchPermissionRequest and forwards
     * them to callback, with the original context object as target.
     */
    private class PermissionActionListener implements PermissionListener {

        public Activity activity;

        private Object target;

        PermissionActionListener(Object initializedContext) {
            // Resolved once so the result handlers have an activity for dialogs and resources.
            this.activity = CommonUtils.getActivity(initializedContext);
            this.target = initializedContext;
        }
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (callback != null) {
                // On that brand from 6.0, a granted camera permission is confirmed by opening the
                // camera, and a failure shows a settings dialog instead of the success callback;
                // the check runs only when a callback is set.
                if(isMeizuCameraRestricted(grantedPermissions)) {
                    if(isCameraUsable()) {
                        callback.onPermissionResult(target, grantedPermissions, true);
                    } else {
                        showSettingsDialog(activity, activity.getResources().getString(R.string.request_camera_setting));
                    }
                } else {
                    callback.onPermissionResult(target, grantedPermissions, true);
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

            // Read before the list is changed below, so the READ_PHONE_STATE entry added
            // afterwards plays no part in it.
            boolean hasNeverAsk = AndPermission.hasAlwaysDeniedPermission(activity,
                    deniedPermissions);

            // A storage denial shows the settings dialog every time, whether or not it was
            // permanent, which is why the storage case further down does nothing.
            switch (requestCode) {
                case 2308: // 存储
                    showGoToSettingsDialog(activity,
                            activity.getResources().getString(R.string.request_storage_setting),
                            2308);
                    break;
            }
            if (requestCode == 2312) {
                // The denied list from AndPermission is changed in place, so for this code the
                // callback also sees READ_PHONE_STATE.
                deniedPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // The callback gets false before any settings dialog is shown.
            if (callback != null) {
                callback.onPermissionResult(target, deniedPermissions, false);
            }
            // Only a permanent denial leads to the settings dialog here; an ordinary denial just
            // reports false.
            if (hasNeverAsk) {
                switch (requestCode) {
                    case 2311: // 日历
                        showGoToSettingsDialog(activity, activity.getResources().getString(R.string.request_calendar_permission_msg),
                                2311);
                        break;
                    case 2312: // 手机状态
                        showGoToSettingsDialog(activity, activity.getResources().getString(R.string.request_phone_permission_msg),
                                2312);
                        break;
                    case 2306:   //  相机权限
                        showGoToSettingsDialog(activity,
                                activity.getResources().getString(R.string.request_camera_setting),
                                2306);
                        break;
                    case 2307:   // 录音权限
                        showGoToSettingsDialog(activity,
                                activity.getResources().getString(R.string.request_microphone_setting),
                                2307);
                        break;
                    case 2305: // 定位
                        showGoToSettingsDialog(activity,
                                activity.getResources().getString(R.string.request_location_setting),
                                2305);
                        break;
                    case 2308: // 存储
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 查看存储卡权限
     *
     * @param activity
     */
    public void requestStorage(Activity activity, boolean showToast) {
        // Checks every permission AndPermission groups under STORAGE.
        boolean hasStoragePermission = AndPermission.hasPermission(activity,
                com.yanzhenjie.permission.Permission.STORAGE);
        // Reported only when showToast is true; the dialog below appears regardless.
        if (callback != null && showToast) {
            List<String> storages = new ArrayList<>();
            storages.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            storages.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            callback.onPermissionResult(activity, storages, hasStoragePermission);
        }

        if (!hasStoragePermission) {
            showGoToSettingsDialog(activity,
                    activity.getResources().getString(R.string.request_storage_setting),
                    2308);
        }
    }

    /**
     * 弹出设置权限的Dialog
     *
     * @param activity
     * @param msg
     * @param requestCode
     */
    public void showGoToSettingsDialog(final Activity activity,
                                       String msg, final int requestCode) {
        // The SettingService opens the app's system settings when executed, launched with request
        // code 2310.
        final SettingService setting = AndPermission.defineSettingDialog(activity, 2310);
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity, msg, "去设置", "取消");
        // Outside taps can't dismiss the dialog, so the user must press confirm or cancel.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setAutoDismiss(true);
        confirmDialog.show();
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                setting.execute();
            }

            @Override
            public void onCancel() {
                setting.cancel();
                // For storage, declining settings ends the app: the activity finishes and the
                // process exits with status 0.
                if (requestCode == 2308) {
                    activity.finish();
                    System.exit(0); // 强制关闭进程
                }
            }
        });
    }

    public void showSettingsDialog(Object context, String msg) {
        // No listener is attached, so this dialog only shows msg.
        Dialog dialog = new ConfirmDialog(CommonUtils.getActivity(context), msg, true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showLocationServiceDialog(Object context)   {
        final Activity activity = CommonUtils.getActivity(context);
        ConfirmDialog dialog = new ConfirmDialog(activity,"开启位置服务,获取精准定位", "去设置", "取消");
        dialog.show();
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Opens the system location-source settings; cancelling does nothing.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void setCallback(PermissionCallback callback) {
        // Replaces any earlier callback; PhotoPicker sets itself here before asking for the
        // camera.
        this.callback = callback;
    }

    public interface PermissionCallback {
        /**
         * permissionArray lists what the request covered or what was denied, and isGranted tells
         * which of the two it is.
         */
        void onPermissionResult(Object context, List<String> permissionArray, boolean isGranted);
    }

}
