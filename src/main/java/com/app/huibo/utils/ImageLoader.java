/*
 * Loads network images into ImageViews or callbacks through three lookups in turn: an in-memory
 * BitmapMemoryCache, then a JPEG file under StoragePaths.imageDir, then a Volley ImageRequest
 * whose result is written back to both. Every cached entry point funnels into
 * displayImageInternal, and every outcome passes through deliverBitmap. When tag checking is on,
 * deliverBitmap drops results whose ImageView no longer carries the requested URL as its tag.
 * Memory and disk use the same key from cacheKeyOf. A separate set of methods hands URLs straight
 * to Glide, with an optional circle or rounded-corner transform.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.app.huibo.callback.ServiceClientHolder;
import com.lorrera.recruit.utils.BitmapMemoryCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.Executors;

/**
 * 图片加载辅助类，封装内存缓存、磁盘缓存与Glide加载逻辑，优先尝试复用本地位图，
 * 若不存在则下载网络资源并同步写入缓存。
 */
public class ImageLoader {
    /**
     * Shared by all callers and created lazily in getInstance, which is the only way to obtain the
     * instance, so it is set before any load runs.
     */
    private static BitmapMemoryCache bitmapCache;

    static {
        Executors.newFixedThreadPool(3);
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }
    /**
     * 目标View有Tag，并且Tag与下载URL一致；
     * 主要用于异步加载时关联View与Bitmap
     */
    private boolean isTagMatch(ImageView imageView, String imageUrl) {
        // Tag matching is false for a null view or an empty URL, so with tag checking on, such
        // loads deliver nothing, not even the callback.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        return imageView.getTag() != null && imageView.getTag().toString().equals(imageUrl);
    }
    /**
     * 下载并显示网络图片
     */
    private void loadFromNetwork(final String url, final ImageView view, int loadingIdResId, final int[] reqSize, final BitmapCallback callback, boolean useCacheMgr) {
        // With tag checking on, the result is applied only if the view's tag still equals url when
        // the download ends, so a view given a new URL meanwhile keeps its newer image.
        final boolean checkTag = useCacheMgr;
        // reqSize gives Volley's maximum width and height, and a side of 0 leaves it unbounded;
        // RGB_565 decodes at two bytes per pixel.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap loadedBmp) {
                // A successful download is stored in memory and as a JPEG named by the same key,
                // so the next request for this URL is served by the memory or disk step in
                // displayImageInternal.
                String cacheKey = cacheKeyOf(url);
                bitmapCache.putBitmap(cacheKey, loadedBmp);
                // 保存bitmap到磁盘
                String fileName = StoragePaths.imageDir + "/" + cacheKey;
                BitmapUtils.saveBitmapAsJpeg(loadedBmp, fileName);
                deliverBitmap(view, checkTag, callback, url, loadedBmp, loadingIdResId);
            }
        }, reqSize[0], reqSize[1], Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download passes null, so deliverBitmap shows the placeholder and calls
                // back with null.
                deliverBitmap(view, checkTag, callback, url, null, loadingIdResId);
            }
        });
        ServiceClientHolder.getSecondaryClient().add(request);
    }

    private static class InstanceHolder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }

    /**
     * Synchronized so the shared memory cache is created once, even if two threads call this first
     * at the same time.
     */
    public static synchronized ImageLoader getInstance() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapMemoryCache();
        }
        return InstanceHolder.INSTANCE;
    }

    private ImageLoader() {

    }

    /**
     * 基于URL生成缓存键，优先尝试取文件名作为键。
     */
    private String cacheKeyOf(String url) {
        if (!TextUtils.isEmpty(url)) {
            int length = url.length();
            if (length < 15) {
                return url;
            }
            String temp = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (temp.length() >= 8) {
                return temp;
            } else {
                return url.substring(8, length);
            }
        }
        return "";
    }

    /**
     * 计算目标加载尺寸，未提供控件宽高时使用屏幕大小，否则按控件尺寸的1.5倍。
     */
    private int[] targetSize(ImageView view, Activity activity) {
        int[] size = new int[]{0, 0};
        if (activity == null) {
            return size;
        }
        int vW = view == null ? 0 : view.getWidth();
        int vH = view == null ? 0 : view.getHeight();
        DisplayMetrics metrics = CommonUtils.getDisplayMetrics(activity);
        int requestWidth;
        int requestHeight;
        // If the view is missing or not laid out yet, the screen size is the target; otherwise the
        // target is 1.5 times the view, so a 200x100 view asks for 300x150.
        if (vW == 0 || vH == 0) {
            requestWidth = metrics.widthPixels;
            requestHeight = metrics.heightPixels;
        } else {
            requestWidth = (int) (vW * 1.5d);
            requestHeight = (int) (vH * 1.5d);
        }
        size[0] = requestWidth;
        size[1] = requestHeight;
        return size;
    }

    /**
     * 将加载完成的Bitmap派发给view与回调，同时处理加载失败时的占位图。
     */
    private void deliverBitmap(final ImageView view, final boolean checkTag, final BitmapCallback callback, String url, final Bitmap bitmap, final int loadingIdResId) {
        // With tag checking, both the placeholder and the callback are skipped when the tag no
        // longer matches; without it, a null view is tolerated. A placeholder id of 0 or below,
        // such as the -1 passed by the callback variants, leaves the current image in place.
        if (bitmap == null) {
            if (checkTag) {
                if (isTagMatch(view, url)) {
                    if (loadingIdResId > 0) {
                        view.setImageResource(loadingIdResId);
                    }
                    if (callback != null) {
                        callback.onBitmap(null);
                    }
                }
            } else {
                if (view != null && loadingIdResId > 0) {
                    view.setImageResource(loadingIdResId);
                }
                if (callback != null) {
                    callback.onBitmap(null);
                }
            }
        } else {
            if (checkTag) {
                if (isTagMatch(view, url)) {
                    view.setImageBitmap(bitmap);
                    if (callback != null) {
                        callback.onBitmap(bitmap);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onBitmap(bitmap);
                }
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 根据 Tag 加载网络图片
     */
    public void displayImage(Activity activity, ImageView view, final String url, final int loadingIdResId) {
        // The tag is set before loading because displayImageCached runs with tag checking on;
        // setting an empty tag also makes any pending load for this view fail its tag match.
        if (TextUtils.isEmpty(url)) {
            view.setTag("");
            view.setImageResource(loadingIdResId);
        } else {
            view.setTag(url);
            ImageLoader.getInstance().displayImageCached(activity, url, view, loadingIdResId, true);
        }
    }

    private String normalizeUrl(String url) {
        return url;
    }

    public void displayImageWithPlaceholder(Activity activity, String url, final ImageView view, final int errorPicIdResId) {
        displayImageInternal(activity, url, view, errorPicIdResId, null, false, true);
    }

   /**
    * 核心实现：依次从内存缓存、磁盘缓存和网络加载图片
    */
    public void displayImageInternal(final Activity activity, final String url, final ImageView view, final int errorPicIdResId, final BitmapCallback callback, boolean checkTag, boolean highQ) {
        try {
            // A null activity or an empty URL delivers nothing, not even the callback.
            if (activity == null || TextUtils.isEmpty(url)) {
                return;
            }
            String realUrl = normalizeUrl(url);
            String cacheKey = cacheKeyOf(realUrl);
            Bitmap cachedBmp = null;
            // The image at PhotoPicker.tempCropPath skips the memory lookup, so a bitmap cached
            // earlier under the same key is not reused from memory; the disk and network steps
            // still run.
            if (!realUrl.equals(PhotoPicker.tempCropPath)) {
                cachedBmp = bitmapCache.getBitmap(cacheKey);
            }
            if (cachedBmp == null) {
                int size[] = targetSize(view, activity);
                // The disk decode is sampled against the view's current size (0 with no view),
                // while a network load asks for the larger targetSize.
                int sampleSize[] = {view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight()};
                String filePath = StoragePaths.imageDir + "/" + cacheKey;
                Bitmap loadBmp = BitmapUtils.decodeSampledBitmap(activity, filePath, sampleSize[0], sampleSize[1], highQ);
                // A disk hit is put into the memory cache before delivery.
                if (loadBmp != null) {
                    bitmapCache.putBitmap(cacheKey, loadBmp);
                    deliverBitmap(view, checkTag, callback, url, loadBmp, errorPicIdResId);
                } else {
                    loadFromNetwork(realUrl, view, errorPicIdResId, size, callback, checkTag);
                }
            } else {
                deliverBitmap(view, checkTag, callback, url, cachedBmp, errorPicIdResId);
            }
        } catch (Exception e) {
            // Any exception ends the load with no delivery and no callback.
            e.getLocalizedMessage();
        }
    }


    public void displayImageCached(Activity activity, String url, ImageView view, final int placeIdResId, final boolean checkTag) {
        displayImageInternal(activity, url, view, placeIdResId, null, checkTag, true);
    }

    public void displayImageWithCallback(Activity activity, String url, ImageView view, final BitmapCallback callback, final boolean checkTag) {
        displayImageInternal(activity, url, view, -1, callback, checkTag, true);
    }

    public void displayImageWithOptions(Activity activity, String url, ImageView view, final BitmapCallback callback, final boolean checkTag, final boolean highQuality) {
        displayImageInternal(activity, url, view, -1, callback, checkTag, highQuality);
    }

    /**
     * Fetches a bitmap for the callback only: no view, no placeholder, no tag check, and full
     * quality.
     */
    public void fetchBitmap(Activity activity, String url, final BitmapCallback callback) {
        displayImageInternal(activity, url, null, -1, callback, false, true);
    }

    // Glide Image
    public void loadGlideImage(Context context, final String url, ImageView view, final int loadingIdResId) {
        loadGlideImageWithOptions(context, url, view, loadingIdResId, null);
    }

    public void loadGlideImageWithOptions(Context context, final String url, ImageView view, final int loadingIdResId, RequestOptions customOptions) {

        // 只有当 context 是 Activity 时才检查状态，避免非 Activity Context 的类型转换错误
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed Activity returns without loading, because Glide rejects
            // loads for a destroyed Activity.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        RequestManager glideRequest = Glide.with(context);
        String realUrl = normalizeUrl(url);
        RequestBuilder<Drawable> loadRequest = glideRequest.load(realUrl).placeholder(loadingIdResId);
        if (customOptions != null) {
            // Custom options, such as the circle or rounded-corner transforms below, are applied
            // on top of the request that already has the placeholder.
            loadRequest = loadRequest.apply(customOptions);
        }
        loadRequest.into(view);
    }

    public void loadCircleImage(Context context, final String url, ImageView view, final int loadingIdResId) {
        RequestOptions option = RequestOptions.bitmapTransform(new CircleCrop());
        loadGlideImageWithOptions(context, url, view, loadingIdResId, option);
    }

    public void loadRoundedImage(Context context, final String url, ImageView view, final int placeIdResId, int nPx) {
        RequestOptions option = RequestOptions.bitmapTransform(new RoundedCorners(nPx));
        loadGlideImageWithOptions(context, url, view, placeIdResId, option);
    }
}
