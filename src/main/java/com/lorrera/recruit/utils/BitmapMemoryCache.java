/*
 * Keeps decoded bitmaps in memory by string key. The least recently used entries are evicted once
 * their total byte size passes one eighth of the app's memory class. Callers read with getBitmap
 * and store with putBitmap, and both ignore empty keys.
 */
package com.lorrera.recruit.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.lorrera.recruit.app.App;

/**
 * 基于LruCache的内存图片缓存
 */

public class BitmapMemoryCache {

    private LruCache<String, Bitmap> cache ;

    public BitmapMemoryCache(){
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes. For a class of 256 this gives 32, which the next line
        // turns into 33554432 bytes.
        int maxMemory = (activityManager.getMemoryClass())/8; //兆 8分之一中的最大内存
        cache = new LruCache<String, Bitmap>(maxMemory * 1024 * 1024){
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting bytes keeps the size unit matched to the byte limit passed to the
                // constructor.
                return value.getByteCount();
            }
        };
    }

    /**
     * 获取缓存中的bitmap
     * @param key 缓存键
     * @return 缓存的bitmap 不存在返回null
     */
    public Bitmap getBitmap(String key) {
        if(!TextUtils.isEmpty(key))
            return cache.get(key) ;

        return null ;
    }

    /**
     * 存入数据
     * @param key 缓存键
     * @param bitmap 图片
     */
    public void putBitmap(String key,Bitmap bitmap){
        if(!TextUtils.isEmpty(key) && bitmap != null){
            cache.remove(key);
            cache.put(key,bitmap);
        }
    }
}
