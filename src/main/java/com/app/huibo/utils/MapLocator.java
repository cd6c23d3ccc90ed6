/*
 * Wraps the Baidu location, geocoding and route-search SDKs behind a singleton. A locate call
 * either reports success at once when the last stored fix is under 15 minutes old, or asks
 * PermissionHelper for permission. Once permission is granted, it starts a LocationClient whose
 * LocationReceiver takes one fix, stores the coordinates and city through JobFlagUtils, may prompt
 * for permission or location settings, then stops the client and reports the outcome. Transit
 * searches build start and end PlanNodes from stored values or given coordinates and return only
 * the first route, retrying with suggested points when addresses are ambiguous. Distance helpers
 * apply the haversine formula.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.app.huibo.R;
import com.app.huibo.callback.AppContextHolder;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.SuggestAddrInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

/**
 * 地图定位与路线检索工具。
 * 封装百度定位、公交路线规划以及距离换算的常用操作。
 */
public class MapLocator {

    /**
     * Created on the first startLocating call and kept for later calls; stopLocating only stops
     * it, and nothing here releases it.
     */
    private LocationClient mLocationClient;
    /**
     * Both flags are static, so LocationReceiver's prompts fire at most once per process across
     * all locate calls. The first flag guards the first-time permission or settings prompt; the
     * second guards the location-service dialog.
     */
    private static boolean mIsRequestedPermission = false;
    private static boolean mIsOpenSetting = false;

    /**
     * 获取保存的起点，用于公交路线规划。
     */
    public static PlanNode getStartNode() {
        // Coordinates from keys 1 and 2 are preferred. If either is empty or not a number, the
        // node falls back to the city from key 15 plus the place name from key 3, and null is
        // returned when that name is empty too.
        String strStNodeCity = JobFlagUtils.getValue("15");
        PlanNode stNode = null;
        try {
            String lat = JobFlagUtils.getValue("1");
            String lon = JobFlagUtils.getValue("2");
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                double startNodeLax = Double.valueOf(lat);
                double startNodeLon = Double.valueOf(lon);
                stNode = PlanNode.withLocation(new LatLng(startNodeLax, startNodeLon));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String strStNodeName = JobFlagUtils.getValue("3");
        if (stNode == null && !TextUtils.isEmpty(strStNodeName)) {
            stNode = PlanNode.withCityNameAndPlaceName(strStNodeCity, strStNodeName);
        }
        return stNode;
    }

    /**
     * 启动连续定位，重用一个LocationClient实例。
     */
    private synchronized void startLocating(BDLocationListener listener) {
        // Each call registers a new listener on the shared client and reapplies the options before
        // starting; the receiver unregisters itself after its first fix.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(AppContextHolder.getContext());
        }
        mLocationClient.registerLocationListener(listener);
        configureLocationOption();
        mLocationClient.start();
    }

    private static class InstanceHolder {
        private static MapLocator INSTANCE = new MapLocator();
    }

    public static MapLocator getInstance() {
        return MapLocator.InstanceHolder.INSTANCE;
    }

    private void configureLocationOption() {
        LocationClientOption clientOption = new LocationClientOption();
        // Uses high-accuracy mode with GPS on, coordinates in bd09ll, and addresses requested. The
        // 5000 ms scan span would repeat fixes, but LocationReceiver stops the client after the
        // first one.
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        clientOption.setCoorType("bd09ll");
        clientOption.setScanSpan(5000);
        clientOption.setIsNeedAddress(true);
        clientOption.setNeedDeviceDirect(true);
        clientOption.setOpenGps(true);
        clientOption.setAddrType("all");
        mLocationClient.setLocOption(clientOption);
    }

    /**
     * 定位权限请求完成后，根据授权结果决定是否开启定位。
     */
    private void onLocatePermissionResult(Activity activity, LocateCallback callback, Object appCompatActivity, List list, boolean isNeverShow) {
        // The flag is the third value PermissionHelper passes to its callback: true starts
        // locating, while false reports failure through stopLocating without starting.
        if (isNeverShow) {
            startLocating(new LocationReceiver(activity, callback));
        } else {
            stopLocating(callback, false, null);
        }
    }

    private void stopLocating(LocateCallback callback, boolean status, LocationReceiver receiver) {
        // Stops the client if one exists, then reports status. A given receiver is first detached
        // and has its callback cleared, so it cannot report again; a null receiver, as on the
        // fresh-fix and denied paths, only stops the client.
        if (mLocationClient != null) {
            if (receiver != null) {
                mLocationClient.unRegisterLocationListener(receiver);
                receiver.callback = null;
            }
            mLocationClient.stop();
        }
        if (callback != null) {
            callback.onResult(status);
        }
    }

    /**
     * 检索给定起点和终点之间的公交路线，并在回调中返回首条方案。
     */
    public static void searchTransitRoute(PlanNode stNode, PlanNode enNode, ResultCallback<TransitRouteLine> onGetRoutePlanResultCallback) {
        // Key 15 supplies the search city, and the policy puts travel time first. The search is
        // asynchronous and answers through a new TransitRouteListener per call.
        String strStNodeCity = JobFlagUtils.getValue("15");
        TransitRoutePlanOption transitRoutePlanOption = new TransitRoutePlanOption()
                .city(strStNodeCity)
                .from(stNode)
                .to(enNode)
                .policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
        RoutePlanSearch routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(new TransitRouteListener(stNode, enNode, onGetRoutePlanResultCallback));
        // 进行公交换成路线搜索
        routePlanSearch.transitSearch(transitRoutePlanOption);
    }

    public static void searchTransitRouteByText(String addr, String la, String lon, ResultCallback<TransitRouteLine> onGetRoutePlanResultCallback) {
        PlanNode stNode = getStartNode();
        String strEnNodeCity = JobFlagUtils.getValue("15");
        PlanNode enNode = null;
        try {
            if (!TextUtils.isEmpty(la) && !TextUtils.isEmpty(lon)) {
                double endNodeLax = Double.valueOf(la);
                double endNodeLon = Double.valueOf(lon);
                enNode = PlanNode.withLocation(new LatLng(endNodeLax, endNodeLon));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Without a stored start, the start node is the city plus key 3's place name, even if that
        // name is empty; an end without valid coordinates uses the city plus addr.
        if (stNode == null) {
            String startNodeName = JobFlagUtils.getValue("3");
            stNode = PlanNode.withCityNameAndPlaceName(strEnNodeCity, startNodeName);
        }
        if (enNode == null) {
            enNode = PlanNode.withCityNameAndPlaceName(strEnNodeCity, addr);
        }
        searchTransitRoute(stNode, enNode, onGetRoutePlanResultCallback);
    }

    /**
     * 公交路线检索监听器，负责从检索结果中取出首条方案。
     */
    private static class TransitRouteListener implements OnGetRoutePlanResultListener {
        private PlanNode mStartNode;
        private PlanNode mEndNode;
        private ResultCallback<TransitRouteLine> callback;

        TransitRouteListener(PlanNode stNode, PlanNode enNode, ResultCallback<TransitRouteLine> onGetRoutePlanResultCallback) {
            mStartNode = stNode;
            mEndNode = enNode;
            this.callback = onGetRoutePlanResultCallback;
        }

        /**
         * Clears the callback after the first call, so one listener reports at most one result.
         */
        private void notifyResult(TransitRouteLine result) {
            if (callback != null) {
                callback.onResult(result);
                callback = null;
            }
        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        /**
         * A null result or RESULT_NOT_FOUND reports null. NO_ERROR reports the first route, or
         * null when the list is empty. Any other error besides an ambiguous address also reports
         * null.
         */
        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
            // 获取公交换成路线搜索结果
            if (transitRouteResult == null || transitRouteResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Log.e("transitRoute", "抱歉，未找到结果");
                notifyResult(null);
            } else if (transitRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
                List<TransitRouteLine> lines = transitRouteResult.getRouteLines();
                if (null != lines && lines.size() > 0) {
                    TransitRouteLine transitRouteLine = lines.get(0);
                    notifyResult(transitRouteLine);
                } else {
                    notifyResult(null);
                }
            } else if (transitRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点或途经点地址有岐义，通过以下接口获取建议查询信息
                SuggestAddrInfo suggestAddrInfo = transitRouteResult.getSuggestAddrInfo();
                // The first suggested start and end replace this listener's nodes, and the search
                // reruns with a new listener holding the same callback, which then delivers the
                // answer. When neither list has an entry, null is reported.
                if (suggestAddrInfo != null) {
                    boolean hasSuggestion = false;
                    List<PoiInfo> start = suggestAddrInfo.getSuggestStartNode();
                    if (start != null && start.size() > 0) {
                        mStartNode = PlanNode.withLocation(start.get(0).location);
                        hasSuggestion = true;
                    }
                    List<PoiInfo> end = suggestAddrInfo.getSuggestEndNode();
                    if (end != null && end.size() > 0) {
                        mEndNode = PlanNode.withLocation(end.get(0).location);
                        hasSuggestion = true;
                    }
                    if (hasSuggestion) {
                        searchTransitRoute(mStartNode, mEndNode, callback);
                    } else {
                        notifyResult(null);
                    }
                }
            } else {
                notifyResult(null);
            }
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

    /**
     * 接收定位结果，解析地址信息并将经纬度写入本地存储；若定位失败则引导用户开启定位权限或定位开关。
     */
    private class LocationReceiver implements BDLocationListener {
        private Activity activity;
        private LocateCallback callback;
        private double longitude, latitude;
        private boolean isLocationUpdate = false;
        private String city = "";

        LocationReceiver(Activity activity, LocateCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            int sdkIsAndroidM = Build.VERSION.SDK_INT;
            if (location == null) {
                return;
            }
            // Coordinates are taken even for a failed fix. The reverse geocode runs asynchronously
            // and later stores the first nearby POI name, or the address, under key 17.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            reverseGeocode(latitude, longitude, (success, latitude, longitude, address, list) -> {
                if (list != null && list.size() > 0) {
                    JobFlagUtils.putValue("17", list.get(0).name);
                } else {
                    JobFlagUtils.putValue("17", address);
                }
            });
            // Key 15 is overwritten with the SDK's city on every fix. For location type 61 the
            // city field is used, and for 161 the full address string. For any other type, city
            // stays empty, which counts as a failed fix below.
            JobFlagUtils.putValue("15", location.getCity());
            if (location.getLocType() == 61) {
                // GPS定位结果
                city = location.getCity();
            } else if (location.getLocType() == 161) {
                // 网络定位结果
                city = location.getAddrStr();
            }
            // Success needs a non-zero latitude and longitude and a non-empty city; only then is
            // the location saved and true reported.
            if (latitude != 0 && longitude != 0 && !TextUtils.isEmpty(city)) {
                isLocationUpdate = true;
                JobFlagUtils.saveLocation(latitude, longitude, city);
            } else {
                if (CommonUtils.shouldRequestLocation()) {
                    if (!mIsRequestedPermission) {
                        // Above API 23, the first failure requests location permission and, if
                        // requestLocation returns true, shows the location-service dialog. On API
                        // 23 or lower, a settings dialog with the request_location_setting text is
                        // shown instead.
                        if (sdkIsAndroidM > 23) {
                            mIsRequestedPermission = true;
                            if (PermissionHelper.getInstance().requestLocation(activity, true)) {
                                mIsOpenSetting = true;
                                PermissionHelper.getInstance().showLocationServiceDialog(activity);
                            }
                        } else {
                            PermissionHelper.getInstance().showSettingsDialog(activity, CommonUtils.getContext(activity).getResources().getString(R.string.request_location_setting));
                            mIsRequestedPermission = true;
                        }
                    }
                    // Above API 23, later failures can still show the location-service dialog
                    // once, if the first-time branch has not already shown it.
                    if (!mIsOpenSetting) {
                        if (sdkIsAndroidM > 23) {
                            if (PermissionHelper.getInstance().requestLocation(activity, false)) {
                                // 全局仅提醒一次开启定位开关
                                PermissionHelper.getInstance().showLocationServiceDialog(activity);
                                mIsOpenSetting = true;
                            }
                        }
                    }
                }
            }
            // Runs for every non-null fix, so each locate call gets at most one result from this
            // receiver and the client is stopped.
            stopLocating(callback, isLocationUpdate, this);
        }
    }

    /**
     * The equatorial Earth radius in kilometres, used by both haversine distance methods.
     */
    private static final double EARTH_RADIUS = 6378.137;

    private static double toRadians(double d) {
        return d * Math.PI / 180.0;
    }

    public int distanceMeters(double otherLatitude, double otherLongitude) {
        String currentLatitude = JobFlagUtils.getValue("1");
        String currentLongitude = JobFlagUtils.getValue("2");
        // Missing stored coordinates count as 0, and any zero coordinate returns 0. A stored value
        // that is not a number throws NumberFormatException to the caller.
        double lat1 = !TextUtils.isEmpty(currentLatitude) ? Double.valueOf(currentLatitude) : 0;
        double lon1 = !TextUtils.isEmpty(currentLongitude) ? Double.valueOf(currentLongitude) : 0;
        if (lat1 != 0 && lon1 != 0 && otherLatitude != 0 && otherLongitude != 0) {
            double radLat1 = toRadians(lat1);
            double radLat2 = toRadians(otherLatitude);
            double a = radLat1 - radLat2;
            double b = toRadians(lon1) - toRadians(otherLongitude);
            // Haversine example: a latitude shift of 0.01 degrees is 0.01·π/180 ≈ 0.0001745 rad,
            // which times 6378.137 km gives ≈ 1.113 km, so 1113 m after truncation.
            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
            s = s * EARTH_RADIUS;
            s = s * 1000;
            return (int) s;
        } else {
            return 0;
        }
    }

    /**
     * 计算两个坐标之间的距离（米），任一坐标为空时返回-1
     */
    public Double distanceBetween(LatLng currentLatLng, LatLng otherLatLng) {
        if (currentLatLng != null && otherLatLng != null) {
            double radLat1 = toRadians(currentLatLng.latitude);
            double radLat2 = toRadians(otherLatLng.latitude);
            double a = radLat1 - radLat2;
            double b = toRadians(currentLatLng.longitude) - toRadians(otherLatLng.longitude);
            double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
            s = s * EARTH_RADIUS;
            s = s * 1000;
            // The distance is truncated to whole metres before boxing, e.g. 1113.19 becomes
            // 1113.0; -1.0 marks a null argument.
            return (double) (int) s;
        } else {
            return -1.0;
        }
    }

    public String formatDistance(String latitude, String longitude) {
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return "";
        } else {
            int distance = distanceMeters(Double.valueOf(latitude), Double.valueOf(longitude));
            String ret = "";
            // Integer division drops the remainder: 1113 m shows as 1km, 850 m as 850m, and 0 (no
            // stored location, or the same point) as an empty string. Non-numeric input throws
            // NumberFormatException.
            if (distance >= 1000) {
                ret = distance / 1000 + "km";
            } else if (distance > 0) {
                ret = distance + "m";
            }
            return ret;
        }
    }

    /**
     * 请求定位权限并开启定位
     */
    public synchronized void locate(Activity activity, LocateCallback callback) {
        // Shows both the permission request and the settings prompt.
        locateWithPermission(activity, callback, true, true);
    }

    /**
     * 开启定位
     */

    public synchronized void locateWithPermission(Activity activity, LocateCallback callback, boolean isShowPermission, boolean isShowSetting) {
        // A fix under 15 minutes old skips permission and locating and reports true at once.
        // Otherwise, the permission result is routed to onLocatePermissionResult together with
        // this activity and callback.
        if (!isLocationFresh()) {
            PermissionHelper.getInstance().setCallback((activity1, list, aboolean) -> onLocatePermissionResult(activity, callback, activity1, list, aboolean));
            PermissionHelper.getInstance().dispatchPermissionRequest(activity, 0x901, isShowPermission, isShowSetting);
        } else {
            stopLocating(callback, true, null);
        }
    }

    /**
     * 反向地理编码
     */
    public void reverseGeocode(double locLatitude, double locLongitude, GeocodeCallback onGetGeoCoderResultCallback) {
        // A zero latitude or longitude skips the search, and the callback is then never called.
        if (locLatitude != 0 && locLongitude != 0) {
            GeoCoder mGeoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(locLatitude, locLongitude));
            /** 反geo搜索*/
            mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
            mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
                    // status is true only for NO_ERROR, and the POI list is passed whenever a
                    // result exists. The GeoCoder is destroyed after it answers, so each call uses
                    // its own instance.
                    boolean status = (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR);
                    String address = "";
                    if (onGetGeoCoderResultCallback != null) {
                        onGetGeoCoderResultCallback.onResult(status, locLatitude, locLongitude, address, arg0 == null ? null : arg0.getPoiList());
                    }
                    mGeoCoder.destroy();
                }
            });
        }
    }

    /**
     * 正向地理编码(根据地址获取经纬度)
     */
    public void geocode(String address, GeocodeCallback onGetGeoCoderResultCallback) {
        // An empty address returns with no callback. The address string serves as both the city
        // and the address of the query.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // 第一步，创建地理编码查询实例
        GeoCodeOption geoOption = new GeoCodeOption();
        geoOption.city(address);
        geoOption.address(address);
        // 第二步，发起地理编码请求
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.geocode(geoOption);
        // 第三步，设置地理编码检索监听者
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // 获取地理编码结果
                boolean isSuccess = result != null && result.error == SearchResult.ERRORNO.NO_ERROR;
                // A failed lookup reports 0, 0 with isSuccess false, and the coder is destroyed
                // after its one answer.
                double longitude = 0, latitude = 0;
                if (isSuccess) {
                    LatLng ll = result.getLocation();
                    longitude = ll.longitude;
                    latitude = ll.latitude;
                }
                if (onGetGeoCoderResultCallback != null) {
                    onGetGeoCoderResultCallback.onResult(isSuccess, latitude, longitude, address, null);
                }
                geoCoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            }
        });
    }

    /**
     * 上次定位是否在15分钟以内
     */
    private boolean isLocationFresh() {
        try {
            String sharedLocationTime = JobFlagUtils.getValue("4");
            if (TextUtils.isEmpty(sharedLocationTime)) {
                return false;
            }
            // The stored value is compared with System.currentTimeMillis(). For example, a stored
            // 1,000,000 and a current 1,600,000 give a 600,000 ms gap, under the 900,000 ms limit,
            // so the result is true. Empty or unparsable values return false.
            double oldLocTime = Double.valueOf(sharedLocationTime);
            long currentTime = System.currentTimeMillis();
            double diff = currentTime - oldLocTime;
            return diff < 15 * 60 * 1000;
        } catch (Exception ex) {
            LogUtils.log(ex.getLocalizedMessage());
        }
        return false;
    }

    /**
     * 定位结果回调接口，返回是否成功定位
     */
    public interface LocateCallback {
        void onResult(boolean success);
    }

    /**
     * 反向地理编码结果回调接口
     */
    public interface GeocodeCallback {
        /**
         * Serves both directions: reverse lookups pass the POI list with an empty address, while
         * forward lookups pass the address with a null list.
         */
        void onResult(boolean success, double latitude, double longitude, String address, List<PoiInfo> poiList);
    }

    /**
     * 一般结果回调接口
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private MapLocator() {
    }
}
