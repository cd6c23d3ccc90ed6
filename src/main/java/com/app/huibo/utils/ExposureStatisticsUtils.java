/*
 * Collects identifiers of list items that become fully visible in a RecyclerView and periodically
 * posts them with the "set_foot_statis" request. Callers register position-to-identifier pairs
 * with addSourceData and must turn uploading on with setUploadEnabled, or collectVisibleExposure
 * returns early. collectVisibleExposure puts visible identifiers into tempData and starts the
 * timer. Each timer tick merges tempData into exposureData and sends every entry from uploadIndex
 * onward, moving uploadIndex forward only on a successful response. The single instance is used
 * from the caller's thread and the timer thread, so tempData is locked on itself and exposureData
 * is a copy-on-write list.
 */
package com.app.huibo.utils;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.activity.adapter.BaseRecyclerViewAdapter;
import com.app.huibo.callback.NetCallback;
import com.lorrera.recruit.utils.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Desc 屏幕曝光率统计
 */

public class ExposureStatisticsUtils {

    private boolean exposureEnabled = true;//是否允许统计曝光率，默认true
    private boolean uploadEnabled = false;//是否允许上传数据，默认false
    private Timer timer = null;//定时器
    /**
     * Index into exposureData of the first identifier not yet confirmed by the server; uploadData
     * sends only entries from here on.
     */
    private int uploadIndex = 0;//开始上传的下标（每10秒执行一次上传）
    /**
     * Countdown for the timer: each tick subtracts 10 and the timer stops once it drops below
     * zero, while collectVisibleExposure and startTimer put it back to 60.
     */
    private int maxWaitSecond = 60;//最大执行时间- 1分钟
    private HashMap<Integer, String> sourceData = new HashMap<>();//数据源（位置 -> 标识）
    private CopyOnWriteArrayList<String> exposureData = new CopyOnWriteArrayList<>();//已经曝光的资源
    /**
     * Guarded by synchronizing on the set itself, because the timer thread copies it while
     * collection adds to it. Entries are not removed after merging; readTempData skips those
     * already in exposureData.
     */
    private HashSet<String> tempData = new HashSet<>();//临时字符串(用于适配器刷新数据的时候赋值，然后给exposureData赋值)
    private Handler handler = new Handler(msg -> false);

    //释放定时器-（在不使用的时候释放定时器）
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            // Set to null so collectVisibleExposure creates a new Timer next time, since a
            // cancelled Timer cannot accept new tasks.
            timer = null;
        }
    }

    public static ExposureStatisticsUtils getInstance() {
        return InstanceHolder.instance;
    }

    private ExposureStatisticsUtils() {
    }

    private static class InstanceHolder {
        private static ExposureStatisticsUtils instance = new ExposureStatisticsUtils();
    }

    /**
     * 适配器刷新数据后，重新获取可见位置
     */
    private void resetExposure(boolean refresh, RecyclerView recyclerView) {
        LogUtil.debug("ScreenExposureStatisticsUtils", "resetExposure--" + refresh);
        // The refresh flag is only logged; whether anything is collected depends on
        // collectVisibleExposure's own checks.
        collectVisibleExposure(recyclerView);
    }

    /**
     * 读取临时存放的字符串
     */
    private void readTempData(HashSet<String> tempData) {
        LogUtil.debug("ScreenExposureStatisticsUtils", "readTempData-size-" + tempData.size());
        for (String td : tempData) {
            if (!TextUtils.isEmpty(td) && !exposureData.contains(td)) {
                exposureData.add(td);
            }
        }
    }

    /**
     * 开始定时器
     */
    private synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // A full countdown gives ticks at 0, 10, 20, 30, 40, 50 and 60 seconds (leaving 50, 40,
        // 30, 20, 10, 0 and then -10), so at most seven uploads run before the timer stops unless
        // the countdown is reset.
        maxWaitSecond = 60;
        timer.schedule(new TimerTask() {
            public void run() {
                uploadData();
                // The decrement follows the upload, so the tick that ends the timer still sends
                // pending data.
                maxWaitSecond = maxWaitSecond - 10;
                if (maxWaitSecond < 0) {
                    stopTimer();
                }
            }
        }, 0, 10 * 1000);
    }

    /**
     * 执行上传数据
     */
    private void uploadData() {
        LogUtil.debug("ScreenExposureStatisticsUtils", "uploadData-maxWaitSecond-" + maxWaitSecond + "--STR---startUploadIndex-" + uploadIndex + "-uploadDatasize-" + exposureData.size());
        // Stops only when uploading is off and nothing remains past uploadIndex; while uploading
        // is on, the timer ends only through the countdown.
        if (!uploadEnabled && uploadIndex >= exposureData.size()) {
            stopTimer();
            return;
        }
        StringBuilder sb = new StringBuilder();
        synchronized (tempData) {
            // Merging a copy while holding the lock keeps collection from adding to the set during
            // the copy.
            readTempData((HashSet<String>) tempData.clone());
        }
        // The size is captured before the request, so identifiers merged while the request is in
        // flight are not counted as sent. Example: uploadIndex 3 with five entries a to e sends
        // foot_flags "d,e," and on success sets uploadIndex to 5.
        final int size = exposureData.size();

        for (int i = uploadIndex; i < size; i++) {
            sb.append(exposureData.get(i)).append(",");
        }
        if (!TextUtils.isEmpty(sb)) {
            Map<String, String> params = new HashMap<>();
            params.put("foot_flags", sb.toString());
            NetWorkRequest.request(null, "set_foot_statis",
                params, new NetCallback() {
                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jObj = new JSONObject(json);
                            if (jObj.optBoolean("success")) {
                                // On failure or a parse error uploadIndex stays put, so the next
                                // tick resends the same range plus anything new.
                                uploadIndex = size;
                            }
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                });
        }
    }


    /**
     * 获取对应角标（判断控件是不是 RecyclerView 或者 RecyclerView 的Item）
     */
    public void collectVisibleExposure(RecyclerView recyclerView) {
        if (!exposureEnabled) {
            return;
        }
        LogUtil.debug("ScreenExposureStatisticsUtils", "getDataPosition--execution" + uploadEnabled + "--timer==null-" + (timer == null) + "-size-" + sourceData.size());
        if (!uploadEnabled) {
            return;
        }
        int dataPosition;
        if (sourceData.size() == 0) {
            return;
        }

        if (recyclerView == null) {
            return;
        }
        // Each collection restarts the minute-long countdown, which keeps a running timer alive
        // while the list is in use.
        maxWaitSecond = 60;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager llm = null;
        int firstItemPosition = -1;
        int lastItemPosition = -1;
        // Only LinearLayoutManager and its subclasses supply positions, and only completely
        // visible items count. Any other manager, or a list with no fully shown item, leaves
        // lastItemPosition at -1 and nothing is collected.
        if (layoutManager instanceof LinearLayoutManager) {
            llm = (LinearLayoutManager) layoutManager;
            firstItemPosition = llm.findFirstCompletelyVisibleItemPosition();
            lastItemPosition = llm.findLastCompletelyVisibleItemPosition();
        }
        if (lastItemPosition != -1) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // For BaseRecyclerViewAdapter the adapter position goes through getDataPosition so
            // header and footer rows are accounted for; otherwise the position is used directly as
            // the key into sourceData.
            boolean hasHeadeOrFootViews = adapter instanceof BaseRecyclerViewAdapter;
            for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                if (hasHeadeOrFootViews) {
                    //Adapter有头尾部View
                    dataPosition = ((BaseRecyclerViewAdapter) adapter).getDataPosition(i);
                } else {
                    dataPosition = i;
                }
                synchronized (tempData) {
                    // A position with no registered identifier adds null, which readTempData later
                    // skips as empty.
                    tempData.add(sourceData.get(dataPosition));
                }
            }
            if (timer == null) {
                startTimer();
            }
        }
    }

    /**
     * 适配器刷新数据时调用
     */
    public void onDataRefresh(boolean refresh, RecyclerView recyclerView) {
        if (!exposureEnabled) {
            return;
        }
        if (refresh && uploadEnabled) {
            // The old positions no longer match the refreshed data, so identifiers must be
            // registered again through addSourceData before the delayed recollection runs.
            sourceData.clear();
            final HashSet<String> old;
            synchronized (tempData) {
                // Pending identifiers are moved into exposureData before the set is cleared, so
                // exposures seen before the refresh are still uploaded.
                old = (HashSet<String>) tempData.clone();
                tempData.clear();
            }
            readTempData(old);
            // Waits one second so the list can lay out its new data before visible positions are
            // read.
            handler.postDelayed((() -> resetExposure(refresh, recyclerView)), 1000);

        }
    }

    /**
     * 设置是否统计曝光率
     */
    public void setExposureEnabled(boolean exposureEnabled) {
        this.exposureEnabled = exposureEnabled;
    }

    /**
     * 设置是否允许上传数据
     */
    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    /**
     * 初始化数据源 position || foot_flag
     */
    public void addSourceData(int old, String now) {
        if (!exposureEnabled) {
            return;
        }
        LogUtil.debug("ScreenExposureStatisticsUtils", "setSourceData-key-" + old + "--value--" + now);
        // Registering the same position again replaces the earlier identifier.
        sourceData.put(old, now);
    }
}
