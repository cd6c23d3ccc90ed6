package com.lorrera.recruit.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.app.huibo.utils.BitmapUtils;
import com.lorrera.recruit.app.ClientHolder;

/**
 * 网络/磁盘/内存图片加载
 */
public class ImageLoader {

    private BitmapMemoryCache memoryCache;
    /**
     * getInstance creates this lazily. The public constructor still allows separate instances,
     * each with its own memory cache.
     */
    private static ImageLoader instance;

    /**
     * 获取图片加载器实例
     *
     * @return 图片加载器实例
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }

        return instance;
    }

    public ImageLoader() {
        memoryCache = new BitmapMemoryCache();
    }

    /**
     * 从图片地址提取关键字
     *
     * @param url 图片地址
     * @return 关键字 地址过短时返回原地址
     */
    public static String extractKey(String url) {
        String key = "";
        if (!TextUtils.isEmpty(url)) {

            int len = url.length();
            if (len < 15) {
                return url;
            }

            key = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (key.length() < 8) {
                key = url.substring(8, len);
            }
        }

        return key;
    }

    /**
     * 显示图片
     *
     * @param activity    活动
     * @param url      URL
     * @param imageView 目标控件
     * @param placeholderRes 占位图ID
     */
    public void display(Activity activity, String url, ImageView imageView, int placeholderRes) {
        displayImage(activity, url, imageView, placeholderRes, null, false, true);
    }

    /**
     * 显示图片 （控件复用时不使用占位图 在回调中设置占位图）
     *
     * @param activity 活动
     * @param url   URL
     * @param imageView 目标控件
     * @param placeholderRes 占位图ID
     * @param cb          加载完成回调 无论是否成功都会回调
     * @param checkTag 是否检测控件的TAG与URL是否一致 在列表等View复用控件中使用
     * @param useDisk    是否使用磁盘缓存
     */
    public void displayImage(Activity activity, String url, ImageView imageView, int placeholderRes, BitmapCallback cb, boolean checkTag, boolean useDisk) {
        try {
            // Returns here without invoking cb.
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }

            // Lookup order is memory, then the disk file named by the key, then the network. A
            // disk hit is also put into memory.
            String key = extractKey(url);
            Bitmap bitmap = memoryCache.getBitmap(key);

            if (bitmap == null) {
                String imgPath = AppPaths.imageDir + "/" + key;
                // With no imageView the decode size passed is 0 x 0.
                bitmap = BitmapUtils.decodeSampledBitmap(activity, imgPath, imageView == null ? 0 : imageView.getWidth(), imageView == null ? 0 : imageView.getHeight(), useDisk);

                if (bitmap != null) {
                    memoryCache.putBitmap(key, bitmap);
                    deliver(imageView, checkTag, cb, url, bitmap, placeholderRes);
                } else {
                    int[] targetSize = computeTargetSize(imageView, activity);
                    loadRemote(url, imageView, placeholderRes, targetSize, cb, checkTag);
                }
            } else {
                deliver(imageView, checkTag, cb, url, bitmap, placeholderRes);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 显示图片 （控件复用时不使用占位图 在回调中设置占位图）
     *
     * @param activity 活动
     * @param url   URL
     * @param iv          目标控件
     * @param phRes 占位图ID
     * @param checkTag 是否检测控件的TAG与URL是否一致 在列表等View复用控件中使用
     */
    public void displayWithCache(Activity activity, String url, ImageView iv, int phRes, boolean checkTag) {
        displayImage(activity, url, iv, phRes, null, checkTag, true);
    }

    /**
     * 加载图片
     *
     * @param activity 活动
     * @param url  URL
     * @param cb           加载完成回调 无论是否成功都会回调
     */
    public void loadBitmap(Activity activity, String url, BitmapCallback cb) {
        // With no view and placeholder -1, the bitmap only reaches cb.
        displayImage(activity, url, null, -1, cb, false, true);
    }

    /**
     * 回调结果 设置到控件
     *
     * @param iv   ImageView
     * @param checkTag 是否执行TAG验证
     * @param cbr  回调
     * @param url URL
     * @param bitmap   图片对象
     * @param phRes    占位图
     */
    private void deliver(ImageView iv, boolean checkTag, BitmapCallback cbr, String url, Bitmap bitmap, int phRes) {
        // A null bitmap shows the placeholder only when phRes is positive, and cb always receives
        // null.
        if (bitmap == null) {
            if (iv != null && phRes > 0) {
                iv.setImageResource(phRes);
            }

            if (cbr != null) {
                cbr.onLoaded(null);
            }
        } else {
            // When the flag is true, the bitmap is shown only while the view's tag still equals
            // url. A mismatch, such as a reused list row, or a null view changes nothing.
            if (checkTag) {
                if (isTagMatching(iv, url)) {
                    iv.setImageBitmap(bitmap);
                    if (cbr != null) {
                        cbr.onLoaded(bitmap);
                    }
                }
            } else {
                // Without the tag check, cb runs before the view is updated.
                if (cbr != null) {
                    cbr.onLoaded(bitmap);
                }
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 计算目标图尺寸
     *
     * @param iv 控件
     * @param act  当前活动
     * @return int[] 下标0宽度 下标1高度
     */
    private int[] computeTargetSize(ImageView iv, Activity act) {
        int[] tsize = new int[]{0, 0};
        if (act == null) return tsize;

        int vw = iv == null ? 0 : iv.getWidth();
        int vh = iv == null ? 0 : iv.getHeight();
        DisplayMetrics dms = CommonUtils.getDisplayMetrics(act);

        int tw, th;
        // With no view or an unmeasured one (width or height 0), the full screen size is used.
        // Otherwise the size is 1.5x the view, e.g. 200 x 100 gives a 300 x 150 limit.
        if (vw == 0 || vh == 0) {
            tw = dms.widthPixels;
            th = dms.heightPixels;
        } else {
            tw = (int) (vw * 1.5);
            th = (int) (vh * 1.5);
        }

        tsize[0] = tw;
        tsize[1] = th;

        return tsize;
    }

    /**
     * 检查控件的TAG属性是否匹配当前的请求URL
     *
     * @param imageView 目标控件
     * @param url    图片URL
     * @return 是否匹配
     */
    private boolean isTagMatching(ImageView imageView, String url) {
        return imageView != null
                && !TextUtils.isEmpty(url)
                && imageView.getTag() != null
                && imageView.getTag().toString().equals(url);
    }

    /**
     * 从网络加载图片
     *
     * @param url     URL
     * @param iv         目标控件
     * @param phRes       占位图
     * @param sizeTarget  目标尺寸(避免图片加载过大) 下标0宽度 下标1高度
     * @param cbr    加载完成回调（无论成功失败都会回调）
     * @param notGetTag   是否检测控件的TAG与URL是否一致 在列表等View复用控件中使用
     */
    private void loadRemote(final String url, final ImageView iv, final int phRes, int[] sizeTarget, final BitmapCallback cbr, final boolean notGetTag) {
        ImageRequest ir = new ImageRequest(url
                , new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                String key = extractKey(url);
                // The bitmap is stored in memory and at the same disk path displayImage reads, so
                // later requests for this url skip the network.
                memoryCache.putBitmap(key, response);
                BitmapUtils.saveBitmapAsJpeg(response, AppPaths.imageDir + "/" + key);
                deliver(iv, notGetTag, cbr, url, response, phRes);
            }
        }
                , sizeTarget[0]//maxWidth
                , sizeTarget[1]//maxHeight
                , Bitmap.Config.RGB_565
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures still go through deliver so the placeholder and callback run.
                deliver(iv, notGetTag, cbr, url, null, phRes);
            }
        });

        ClientHolder.getPlainClient().add(ir);
    }

    public interface BitmapCallback {

        void onLoaded(Bitmap bitmap);
    }

}
