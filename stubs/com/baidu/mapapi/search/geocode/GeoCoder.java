// Stand-in for Baidu's geocoder: no search server here, so each lookup answers "not found" on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Both lookups return void here, while Baidu's return whether the request was sent.
     */
    public void geocode(GeoCodeOption option) {
        mainHandler.post(() -> {
            if (listener != null) listener.onGetGeoCodeResult(new GeoCodeResult());
        });
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        mainHandler.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult());
        });
    }

    public void destroy() {
        listener = null;
    }
}
