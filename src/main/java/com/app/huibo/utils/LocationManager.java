/*
 * Detects new screenshots by watching the external images table of MediaStore. start() registers a
 * ContentObserver, descendants included, whose callbacks run on the main looper. Each change
 * queries the newest image by DATE_ADDED and passes its path to the listener when it qualifies.
 * stop() has to pair with start(), since the registered observer holds this object and with it the
 * activity.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store while started and reports a new screenshot (an image whose path
 * contains "screenshot", added in the last 10 seconds) to the listener.
 */
public class LocationManager {

    public interface OnScreenshotListener {
        void onScreenshot(String path);
    }

    private final Activity activity;
    private OnScreenshotListener listener;
    /**
     * The Handler on the main looper makes onChange, and so the listener, run on the UI thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            checkLatestImage();
        }
    };

    public LocationManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnScreenshotListener listener) {
        this.listener = listener;
    }

    public void start() {
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    @SuppressWarnings("deprecation")
    private void checkLatestImage() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // Rows are sorted newest first, so only the first row is read. Try-with-resources closes
        // the cursor on every path, the early return included.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long addedSeconds = cursor.getLong(1);
            // DATE_ADDED is in seconds, so the clock is divided by 1000. Example: added at 1000 s
            // with the clock at 1009500 ms gives 1009 − 1000 = 9 s, which counts; 11 s would not.
            boolean recent = System.currentTimeMillis() / 1000 - addedSeconds <= 10;
            // Lower-casing with Locale.ROOT lets "Screenshot_" paths match, whatever the device
            // locale. Without a listener the event is dropped.
            if (path != null && recent && path.toLowerCase(Locale.ROOT).contains("screenshot") && listener != null) {
                listener.onScreenshot(path);
            }
        }
    }
}
