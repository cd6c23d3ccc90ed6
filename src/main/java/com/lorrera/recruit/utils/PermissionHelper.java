/*
 * Requests runtime permissions by request code through AndPermission and reports the result to one
 * shared PermissionResultListener. The codes 1792 to 1795 map to camera, location, microphone and
 * storage. Below API 23 no request is made: camera access is checked by opening the camera, and
 * the other codes are reported straight away with showSetting true. From API 23, requestPermission
 * starts an AndPermission request with a RationaleListener and a PermissionCallback, and denials
 * can lead to a settings dialog. For storage, pressing cancel in that dialog finishes the activity
 * and exits the process.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.lorrera.recruit.R;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static PermissionHelper instance = new PermissionHelper();
    /**
     * One listener for all requests; a result is delivered to whichever listener is set at the
     * moment the result arrives.
     */
    private PermissionResultListener callback;

    private PermissionHelper() {
    }

    /**
     * 测试相机是否生效能否够打开
     */
    private boolean tryOpenCamera() {
        Camera mCamera = null;
        boolean ret = false;
        try {
            // Opens the camera and writes its own parameters back to it; any exception, including
            // a missing camera, leaves ret false, and release is attempted either way.
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(parameters);
            ret = true;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        try {
            if (mCamera != null) {
                mCamera.release();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return ret;
    }

    private boolean isCameraAvailable() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 23 the camera is assumed usable without opening it; only older versions run the
        // test.
        if (sdkVersion >= 23) {
            return true;
        } else {
            return tryOpenCamera();
        }
    }

    public static PermissionHelper getInstance() {
        // The field is initialised eagerly, so this branch only matters if it has become null.
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    //创建申请权限前的说明提示
    private com.yanzhenjie.permission.RationaleListener createRationale(final Activity activity, final String message, final String[] permissions) {
        return new RationaleListener(this, activity, message, permissions);
    }

    //Meizu手机6.0及以上申请相机权限
    private boolean isMeizuCameraDenied(List<String> deniedPermissions) {
        // True only when the brand string is exactly "Meizu", the list contains CAMERA and the
        // device runs API 23 or later; the ternary only repeats the boolean result.
        return Build.BRAND.equals("Meizu")
                && deniedPermissions.contains("android.permission.CAMERA")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? true : false;
    }

    //申请结果
    class PermissionCallback implements PermissionListener {

        public Activity activity;

        public PermissionCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            //全部授权
            if (callback != null) {
                // On Meizu the camera grant is confirmed by actually opening the camera, and if
                // that fails a settings hint is shown instead of the success report.
                if (isMeizuCameraDenied(grantPermissions)) {
                    boolean tryCamera = tryOpenCamera();
                    if (tryCamera) {
                        callback.onPermissionDenied(activity, grantPermissions, true);
                    } else {
                        showSettingHint(activity, activity.getResources().getString(R.string.enp_request_camera_setting));
                    }
                } else {
                    callback.onPermissionDenied(activity, grantPermissions, true);
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            //是否需要弹出再弹提示询问
            boolean showRationable = AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions);
            // A storage denial always shows the storage settings dialog, whether or not it was
            // permanent, and its cancel button exits the app.
            if (requestCode == 1795) {
                showSettingDialog(activity, activity.getResources().getString(R.string.enp_request_storage_setting), 1795);
            }
            if (callback != null) {
                callback.onPermissionDenied(activity, deniedPermissions, false);
            }

            // For microphone, camera and location, the settings dialog appears only when
            // AndPermission reports the permission as always denied.
            if (showRationable) {
                switch (requestCode) {
                    case 1794: // 麦克风
                        showSettingDialog(activity, activity.getResources().getString(R.string.enp_request_microphone_setting), 1794);
                        break;
                    case 1792: // 相机
                        showSettingDialog(activity, activity.getResources().getString(R.string.enp_request_camera_setting), 1792);
                        break;
                    case 1793: // 定位
                        showSettingDialog(activity, activity.getResources().getString(R.string.enp_request_location_setting), 1793);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void requestPermission(Activity activity, int requestCode) {
        if (activity == null) return;
        //检查版本号
        int sdkVersion = Build.VERSION.SDK_INT;
        // Below API 23 the result is reported at once with showSetting true, and only the camera
        // code can fail, in which case it shows a hint.
        if (sdkVersion < 23) {
            switch (requestCode) {
                case 1792: // 相机
                    boolean tryCamera = isCameraAvailable();
                    if (tryCamera) {
                        if (callback != null) {
                            List<String> permissions = new ArrayList<>();
                            permissions.add("android.permission.CAMERA");
                            callback.onPermissionDenied(activity, permissions, true);
                        }
                    } else {
                        showSettingHint(activity, activity.getResources().getString(R.string.enp_request_camera_setting));
                    }
                    break;
                case 1793: // 定位
                    if (callback != null) {
                        List<String> permissions = new ArrayList<>();
                        permissions.add("android.permission.ACCESS_FINE_LOCATION");
                        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
                        callback.onPermissionDenied(activity, permissions, true);
                    }
                    break;
                case 1794: // 麦克风
                    if (callback != null) {
                        List<String> permissions = new ArrayList<>();
                        permissions.add("android.permission.RECORD_AUDIO");
                        callback.onPermissionDenied(activity, permissions, true);
                    }
                    break;
                case 1795: // 存储
                    if (callback != null) {
                        List<String> permissions = new ArrayList<>();
                        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                        callback.onPermissionDenied(activity, permissions, true);
                    }
            }
            return;
        }
        // From API 23, each code maps to an AndPermission permission group and a rationale
        // message; an unrecognised code leaves the list null and the message empty.
        String[] permissionList = null;
        String message = "";
        switch (requestCode) {
            case 1794:
                permissionList = Permission.MICROPHONE;
                message = activity.getResources().getString(R.string.enp_stop_recode_video_permission_msg);
                break;
            case 1792:
                permissionList = Permission.CAMERA;
                message = activity.getResources().getString(R.string.enp_stop_camera_permission_msg);
                break;
            case 1793:
                permissionList = Permission.LOCATION;
                message = activity.getResources().getString(R.string.enp_stop_location_permission_msg);
                break;
            case 1795:
                permissionList = Permission.STORAGE;
                message = activity.getResources().getString(R.string.enp_stop_storage_permission_msg);
                break;

        }
        // The rationale listener receives the same array object as the request, which is what lets
        // RationaleButtonListener recognise Permission.STORAGE by reference.
        Request request = AndPermission.with(activity);
        request.requestCode(requestCode);
        request.permission(permissionList);
        request.callback(new PermissionCallback(activity));
        request.rationale(createRationale(activity, message, permissionList));
        request.start();
    }

    /**
     * 弹出设置对话框
     */
    public void showSettingDialog(final Activity activity, final String message, final int requestCode) {
        // The SettingService built by AndPermission opens the settings screen when executed; the
        // dialog's confirm button runs it and its cancel button cancels it.
        final SettingService request = AndPermission.defineSettingDialog(activity, 1797);

        final ConfirmDialog confirmDialog = new ConfirmDialog(activity, message, 2);
        confirmDialog.setButtonTexts("去设置", "取消");
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
        confirmDialog.setAutoDismiss(true);
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                //返回到设置界面
                request.execute();
            }

            @Override
            public void onCancel() {
                request.cancel();
                if (requestCode == 1795) {
                    //如果是存储权限，点取消直接关闭整个app
                    activity.finish();
                    // System.exit runs after finish, so the whole process ends and not just this
                    // activity.
                    System.exit(0);
                }
            }
        });
    }

    /**
     * 弹出设置提示框
     */
    public void showSettingHint(Activity activity, String message) {
        Dialog confirmDialog = new ConfirmDialog(activity, message, 1);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    //强制申请存储权限
    public void requestStoragePermission(Activity activity) {
        // No system prompt is shown here: a missing storage permission goes straight to the
        // settings dialog, where cancel exits the app.
        boolean hasStorage = AndPermission.hasPermission(activity, Permission.STORAGE);
        if (!hasStorage) {
            showSettingDialog(activity, activity.getResources().getString(R.string.enp_request_storage_setting), 1795);
        }
    }

    public boolean checkLocationPermission(Activity activity, boolean showTip) {

        // All three location permissions, including ACCESS_LOCATION_EXTRA_COMMANDS, must be
        // granted, or the method returns false.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS") != PackageManager.PERMISSION_GRANTED) {

            if (showTip) {
                showSettingHint(activity, activity.getResources().getString(R.string.enp_request_location_setting));
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 弹出位置设置对话框
     */
    public void showLocationSettingDialog(final Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "开启位置服务,获取精准定位", 2);
        confirmDialog.setButtonTexts("去设置", "取消");
        confirmDialog.show();
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                //返回到设置界面
                Intent intent = new Intent();
                // Opens the system location source settings; the cancel button does nothing.
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }


        });
    }

    /**
     * 设置权限申请回调
     */
    public void setCallback(PermissionResultListener callback) {
        this.callback = callback;
    }

    public interface PermissionResultListener {
        void onPermissionDenied(Activity context, List<String> denyPermissions, boolean showSetting);
    }
}
