// Stand-in for Baidu's location client: answers the position in system property lorrera.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    /** "lat,lng,city,cityCode" used when lorrera.location is unset. */
    static final String DEFAULT_LOCATION = "39.915,116.404,北京,131";

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The options are ignored, so start always posts exactly one fix; Baidu's client repeats fixes
     * when the options set a scan span.
     */
    public void setLocOption(LocationClientOption option) {
    }

    /** Delivers one fix to the registered listeners on the main looper, unless stopped first. */
    public void start() {
        started = true;
        mainHandler.post(() -> {
            if (!started) return;
            BDLocation location = new BDLocation(System.getProperty("lorrera.location", DEFAULT_LOCATION));
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
