/*
 * Static image and media helpers with no shared state: moving a file, decoding an image
 * downsampled to the screen, reading EXIF rotation, grabbing a video frame, reading a stream into
 * bytes, rotating, saving as JPEG, compressing under a size limit, and drawing a view into a
 * bitmap. Each method stands alone. Most catch their exceptions and report failure as null, false
 * or -1, or only through a log line.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    public static void moveFileToDir(String source, String dir) {
        try {
            // The substring starts at the last slash, so fileName keeps that slash, e.g.
            // "/x/y/a.jpg" gives "/a.jpg".
            String fileName = source.substring(source.lastIndexOf("/"), source.length());
            File file = new File(source);
            // renameTo reports failure by returning false rather than throwing, so the failure is
            // only logged.
            if (!file.renameTo(new File(dir + "/" + fileName))) {
                LogUtils.log("moveFileToDir failed: " + source);
            }
        } catch (Exception exception) {
            exception.getLocalizedMessage();
        }
    }

    /**
     * Returns null for an empty path, a null activity, a missing file or a decode error. With zoom
     * false the file is decoded at full size. Otherwise a bounds-only pass reads the size, and
     * inSampleSize is the smaller of the rounded height and width ratios.
     */
    public static Bitmap decodeSampledBitmap(Activity activity, String filePath, int screenWidth, int screenHeight,
                                    boolean zoom) {
        Bitmap bmp = null;
        FileInputStream fis = null;
        if (TextUtils.isEmpty(filePath) || activity == null) {
            return null;
        }

        File f = new File(filePath);
        if (!f.exists()) {
            return null;
        }

        try {
            if (!zoom) {
                return BitmapFactory.decodeFile(filePath);
            }
            // 获得屏幕宽高
            if (screenWidth == 0 || screenHeight == 0) {
                DisplayMetrics dm = CommonUtils.getDisplayMetrics(activity);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this first decode fills only outWidth and outHeight and
            // allocates no pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(filePath, opts);
            int srcWidth = opts.outWidth; // 原图片宽度
            int srcHeight = opts.outHeight; // 原图片高度
            int scale = 1;
            // Scale stays 1 when the image fits the screen both ways. Example: 4000x3000 on
            // 1080x1920 gives round(1.56) = 2 and round(3.70) = 4, so scale = 2.
            if (srcHeight > screenHeight || srcWidth > screenWidth) {
                scale = Math.round((float) srcHeight / (float) screenHeight);
                int widthScale = Math.round((float) srcWidth / (float) screenWidth);
                scale = scale < widthScale ? scale : widthScale;
            }
            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;

            fis = new FileInputStream(f);
            // The real decode reads through the stream's file descriptor. The finally block closes
            // the stream whether decoding succeeds or not.
            bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);

        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal orientation, any other tag
     * value and an unreadable file all give -1.
     */
    public static int readExifRotation(String filePath) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int interfaceOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (interfaceOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * 提取视频图片
     *
     * @param path
     * @return
     */
    public static Bitmap extractVideoFrame(String path) {
        // Takes the sync frame closest to time 0 and returns null if the source cannot be read.
        // The retriever is released in every case.
        Bitmap pic = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            pic = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException | RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            }
        }

        return pic;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The input stream is closed on
     * success, and any exception gives null.
     */
    public static byte[] readStreamBytes(InputStream inStream) {
        try {
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            outSteam.close();
            inStream.close();
            return outSteam.toByteArray();
        } catch (Exception ex) {
            LogUtils.log(ex.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Returns a new bitmap rotated by degree, with filtering turned on. A 90 or 270 rotation swaps
     * width and height; the source bitmap is not changed.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 写入Bitmap
     *
     * @param bitmap
     * @param filePath
     */
    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filePath) {
        if (TextUtils.isEmpty(filePath) || bitmap == null) {
            return false;
        }

        try {
            File targetFile = new File(filePath);
            FileOutputStream fos = new FileOutputStream(targetFile);
            // JPEG at quality 80. Any exception while opening or writing gives false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception ex) {
            LogUtils.log(ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 压缩文件至指定大小
     *
     * @param maxCompressSize 单位kb
     */
    public static boolean compressBitmapToFile(Bitmap bitmap, String file, int maxCompressSize) {
        // Encodes at quality 100 first. While the size in whole KB (bytes / 1024, so 1500 bytes
        // counts as 1) is above the limit, it re-encodes at 70, 60 and so on down to 10. The last
        // encoding is written even if it is still too large, and the method still returns true.
        if (TextUtils.isEmpty(file) || bitmap == null) {
            return false;
        }

        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //首先压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 80;
            int length = baos.toByteArray().length;

            // 循环判断如果压缩后图片是否大于指定大小,大于继续压缩

            while (length / 1024 > maxCompressSize && options > 10) {
                baos.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                length = baos.toByteArray().length;
            }

            File targetFile = new File(file);
            FileOutputStream fos = new FileOutputStream(targetFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            baos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap captureView(View view) {
        // RGB_565 has no alpha, so the white fill shows wherever the view is transparent. The view
        // needs a non-zero size, since createBitmap rejects zero dimensions.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }
}
