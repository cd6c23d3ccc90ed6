/*
 * Gets a device location through the Baidu location client once the location permission is
 * granted, saving the result through EventLogger and reporting success to a LocationCallback.
 * locate reports success at once when the saved time is under 15 minutes old. Otherwise it hands a
 * LocationPermissionListener to PermissionHelper, whose grant path calls requestLocation with a
 * LocationReceiver. The receiver handles a non-null fix, may prompt for the location settings,
 * then unregisters itself and calls finishLocating, which stops the client and invokes the
 * callback. Two static flags limit settings prompts for the whole process.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorrera.recruit.R;
import com.lorrera.recruit.app.App;

import java.util.List;

/**
 * 定位服务
 */

public class LocationHelper {

    LocationClient locationClient; //定位客户端
    /**
     * Static, so once set these hold for every later locate call, and nothing here resets them.
     */
    static boolean settingsPrompted = false; //是否已提示过定位设置
    static boolean settingsOpened = false; //是否成功打开了定位设置

    /**
     * 权限检查回调
     */
    class LocationPermissionListener implements PermissionHelper.PermissionResultListener {

        private LocationHelper locationHelper;
        private LocationCallback locationCallback;

        LocationPermissionListener(LocationHelper locationHelper, LocationCallback locationCallback) {
            this.locationHelper = locationHelper;
            this.locationCallback = locationCallback;
        }

        @Override
        public void onPermissionDenied(Activity activity, List<String> deniedPermissions, boolean hasAllPermission) {
            // This is also the path after a grant: with hasAllPermission true, locating starts,
            // and otherwise the callback gets false right away.
            if (hasAllPermission) {
                //已授权 则发起定位
                locationHelper.requestLocation(new LocationReceiver(this, activity));
            } else {
                locationHelper.finishLocating(locationCallback, false);
            }
        }

        /**
         * 定位接收器
         */
        class LocationReceiver implements BDLocationListener {
            final LocationPermissionListener permissionListener;
            final Activity activity;
            private double latitude;
            private double longitude;
            private String address;
            private boolean locSuccessed;

            LocationReceiver(LocationPermissionListener permissionListener, Activity activity) {
                this.permissionListener = permissionListener;
                this.activity = activity;
                this.address = "";
                this.locSuccessed = false;
            }

            /**
             * 获取位置
             *
             * @param bdLoc 百度定位信息
             */
            @Override
            public void onReceiveLocation(BDLocation bdLoc) {
                int androidSdkVer = Build.VERSION.SDK_INT;
                // A null fix returns early, leaving the listener registered and the callback
                // pending until a later fix arrives.
                if (bdLoc == null) return;

                latitude = bdLoc.getLatitude();
                longitude = bdLoc.getLongitude();
                EventLogger.putValue("5", bdLoc.getCity());
                // GPS fixes use the city as the address and network fixes use the full address
                // string. Any other location type leaves the address empty, so it cannot count as
                // success.
                if (bdLoc.getLocType() == BDLocation.TypeGpsLocation) {
                    address = bdLoc.getCity();
                } else if (bdLoc.getLocType() == BDLocation.TypeNetWorkLocation) {
                    address = bdLoc.getAddrStr();
                }

                // Success needs both coordinates non-zero and a non-empty address, and only then
                // is the location saved.
                if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(address)) {
                    locSuccessed = true;
                    EventLogger.saveLocation(latitude, longitude, address);
                } else if (CommonUtils.shouldPromptLocationSetting()) {//如果无法定位则询问开启定位设置
                    //如果没有提示过设定
                    if (!settingsPrompted) {
                        // Above API 23 the first prompt passes through checkLocationPermission
                        // with true and shows the settings dialog when the check passes. Older
                        // versions show a text hint instead. Either way settingsPrompted is set,
                        // so this block runs once per process.
                        if (androidSdkVer > Build.VERSION_CODES.M) {//高于6.0时提示打开定位设置
                            settingsPrompted = true;
                            if (PermissionHelper.getInstance().checkLocationPermission(activity, true)) {
                                settingsOpened = true;
                                PermissionHelper.getInstance().showLocationSettingDialog(activity);
                            }
                        } else {
                            PermissionHelper.getInstance().showSettingHint(activity, activity.getResources().getString(R.string.enp_request_location_setting));
                            settingsPrompted = true;
                        }
                    }

                    //若未打开设置 且高于6.0 则尝试打开定位设置
                    if (!settingsOpened && androidSdkVer > Build.VERSION_CODES.M) {
                        // Later failed fixes above API 23 retry the dialog through the check with
                        // false until one dialog has been shown.
                        if (PermissionHelper.getInstance().checkLocationPermission(activity, false)) {
                            PermissionHelper.getInstance().showLocationSettingDialog(activity);
                            settingsOpened = true;
                        }
                    }
                }

                // Unregistering before finishLocating keeps this receiver from handling further
                // fixes for the same request.
                if (permissionListener.locationHelper.locationClient != null) {
                    permissionListener.locationHelper.locationClient.unRegisterLocationListener(this);
                }
                permissionListener.locationHelper.finishLocating(permissionListener.locationCallback, locSuccessed);
            }
        }
    }

    /**
     * 发起单次定位请求
     *
     * @param locationReceiver 定位结果接收器
     */
    final synchronized void requestLocation(BDLocationListener locationReceiver) {
        if (locationClient == null) {
            // Built lazily with the application context, so the client is not tied to the calling
            // activity and is reused across requests.
            locationClient = new LocationClient(App.getContext());
        }

        // The listener and options are set before start, so the first fix reaches this receiver
        // under these options.
        locationClient.registerLocationListener(locationReceiver);
        configureOptions();
        locationClient.start();
    }

    private static class InstanceHolder {
        /**
         * The holder class delays creation until the first getInstance call, and class
         * initialization runs it once.
         */
        private static LocationHelper INSTANCE = new LocationHelper();
    }

    private LocationHelper() {
    }

    /**
     * 获取实例
     *
     * @return LocationHelper
     */
    public static LocationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface LocationCallback {
        void onResult(boolean success);
    }

    /**
     * 配置选项
     */
    private void configureOptions() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
        option.setCoorType("bd09ll");
        // Asks for a fix every 5000 ms; the receiver unregisters, and finishLocating stops the
        // client after the first fix it handles.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setAddrType("all");
        locationClient.setLocOption(option);
    }

    /**
     * 终止定位
     */
    final void finishLocating(LocationCallback locationCallback, boolean success) {
        if (locationClient != null) {
            locationClient.stop();
        }

        if (locationCallback != null) {
            locationCallback.onResult(success);
        }
    }

    /**
     * 存储的定位时间是否在15分钟以内
     */
    private boolean isLocationFresh() {
        try {
            String saveTime = EventLogger.getValue("4"); //存储的时间
            if (TextUtils.isEmpty(saveTime)) {
                return false;
            } else {
                // The saved value is compared against currentTimeMillis, and a non-numeric value
                // throws, is logged and counts as stale. For example, saved 1000000 with now
                // 1800000 gives 800000, under 900000, so it is fresh.
                double times = Double.valueOf(saveTime);
                long nowTimes = System.currentTimeMillis();
                return (nowTimes - times) < 15 * 60 * 1000;
            }
        } catch (Exception e) {
            LogUtil.logError(e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * 定位
     *
     * @param activity    活动
     * @param locationCallback 无论用户是否允许该权限都会回调
     */
    public synchronized void locate(Activity activity, final LocationCallback locationCallback) {
        if (!isLocationFresh()) {
            // The listener is set on PermissionHelper's shared instance before the request, so a
            // later locate call replaces it.
            PermissionHelper.getInstance().setCallback(new LocationPermissionListener(this, locationCallback));
            //定位权限请求码
            PermissionHelper.getInstance().requestPermission(activity, 1793);
        } else {
            finishLocating(locationCallback, true);
        }
    }
}
