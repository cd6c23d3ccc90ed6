/*
 * Glide transformation that rotates each bitmap by the angle given at construction, using a Matrix
 * and a filtered Bitmap.createBitmap.
 */
package com.app.huibo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 自定义Glide旋转图片，角度不固定
 */
public class RotateTransformation extends BitmapTransformation {

    private float rotationDegrees = 0F;

    public RotateTransformation(Context context, float rotationDegrees)  {
        this.rotationDegrees = rotationDegrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();

        matrix.postRotate(rotationDegrees);
        // The result takes the bounding box of the rotated source; for example, a 100x50 image at
        // 90 degrees becomes 50x100. outWidth and outHeight are not used.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

}
