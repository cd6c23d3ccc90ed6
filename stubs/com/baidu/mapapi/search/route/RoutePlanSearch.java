// Stand-in for Baidu's route planner: no search server here, so a transit search answers "not found" on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the option and queries nothing; the library searches its server.
     */
    public void transitSearch(TransitRoutePlanOption option) {
        mainHandler.post(() -> {
            if (listener != null) listener.onGetTransitRouteResult(new TransitRouteResult());
        });
    }
}
