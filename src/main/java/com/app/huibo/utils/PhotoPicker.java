/*
 * Lets the user pick a photo from the album or take one with the camera, sends the image path to a
 * crop activity chosen by the caller, and passes the crop result to an OnImagePickedListener.
 * showPhotoChooserDialog resets the temp files and opens the source dialog. The camera choice goes
 * through PermissionHelper with this object as callback, and the camera writes its photo to
 * tempImagePath. The calling activity must route onActivityResult into handleResult, which handles
 * the album, camera and crop codes in turn.
 */
package com.app.huibo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.app.huibo.widget.PhotoSourceDialog;
import com.example.librarydemo.GetPhotoAlbumPath;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class PhotoPicker implements PermissionHelper.PermissionCallback {
    /**
     * Request codes matched in handleResultWithName; the crop code is also passed on to the
     * listener.
     */
    public static int ALBUM_REQUEST_CODE = 102;
    public static int CAMERA_REQUEST_CODE = 119;
    public static int CROP_REQUEST_CODE = 136;
    /**
     * Camera output file: recreated empty before each chooser dialog and sent to the crop screen
     * after a camera result.
     */
    public static String tempImagePath = StoragePaths.externalAppDir + "/" + "resumeheadimage_temp" + ".jpg";
    /**
     * Deleted before each chooser dialog so no earlier crop output remains.
     */
    public static String tempCropPath = StoragePaths.imageDir + "/" + "resumeheadimage_temp" + ".jpg";
    // 职位详情截图
    public static String screenshotPath = StoragePaths.imageDir + "/" + "screenshot_temp" + ".jpg";
    /**
     * Single shared instance, since it registers itself as PermissionHelper's callback.
     */
    private static final PhotoPicker instance = new PhotoPicker();

    private PhotoPicker() {
    }

    public static PhotoPicker getInstance() {
        return instance;
    }

    public void openAlbum(Object context) {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            CommonUtils.startActivityForResult(context, intent, ALBUM_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCamera(Object context) {
        try {
            // The callback must be set before the request, because PermissionHelper reports code
            // 2306 to whichever callback was set last; the camera itself starts in
            // onPermissionResult.
            PermissionHelper.getInstance().setCallback(this);
            PermissionHelper.getInstance().requestPermission(context, 2306);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onPermissionResult(Object context, List<String> permissionArray, boolean isGranted) {
        Activity activity = CommonUtils.getActivity(context);
        // Rechecks the grant itself, so a report of denial does nothing; only a CAMERA entry in a
        // granted list starts capture.
        if (AndPermission.hasPermission(activity, permissionArray)) {
            if (isGranted) {
                for (String permission : permissionArray) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(PhotoPicker.tempImagePath);
                        Uri fileUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(activity,"com.app.huibo.fileProvider",file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }
                        // The camera app writes the full image to tempImagePath rather than
                        // returning it in the result intent, which is why the camera branch of
                        // handleResultWithName uses that path.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        CommonUtils.startActivityForResult(context, intent, CAMERA_REQUEST_CODE);
                    }
                }
            }
        }
    }

    /**
     * 显示调用
     *
     * @param context
     */
    public void showPhotoChooser(Object context) {
        showPhotoChooserDialog(context, false);
    }

    /**
     * @param context
     * @param showCropOption  是否显示裁剪选项
     */
    public void showPhotoChooserDialog(final Object context, boolean showCropOption) {
        try {
            Activity activity = CommonUtils.getActivity(context);
            if (activity == null)   return;
            // The directories must exist before createNewFile; if creation throws, the catch below
            // swallows it and no dialog appears.
            FileUtils.createAppDirs();
            File tempImageFile = new File(PhotoPicker.tempImagePath);
            if (tempImageFile.exists()) {
                tempImageFile.delete();
            }
            // Starting from an empty file means an old photo can't be taken for a new one.
            tempImageFile.createNewFile();
            File tempCorpImageFile = new File(PhotoPicker.tempCropPath);
            if (tempCorpImageFile.exists()) {
                tempCorpImageFile.delete();
            }

            PhotoSourceDialog dialog = new PhotoSourceDialog(activity);
            dialog.setListener(new PhotoSourceDialog.PhotoSourceListener() {
                @Override
                public void onAlbumSelected() {
                    openAlbum(context);
                }

                @Override
                public void onCameraSelected() {
                    openCamera(context);
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setShowCropOption(showCropOption);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void handleResult(Intent data, int requestCode, int resultCode, Object context, Class targetClazz, OnImagePickedListener pickedListener) {
        // An empty activityName makes the callee derive one from the activity's class name.
        handleResultWithName(data, requestCode, resultCode, context, targetClazz, "", pickedListener);
    }

    public void handleResultWithName(Intent data, int requestCode, int resultCode, Object context, Class targetClazz, String activityName, OnImagePickedListener pickedListener) {
        if (resultCode == Activity.RESULT_OK && requestCode == ALBUM_REQUEST_CODE) {
            if (data != null) {
                if (context == null) return;
                try {
                    Activity activity = CommonUtils.getActivity(context);
                    // For example, the local class name "activity.ResumeEditActivity" becomes
                    // "ResumeEditActivity"; names not starting with "activity." are kept whole.
                    if (TextUtils.isEmpty(activityName)) {
                        activityName = activity.getLocalClassName();
                        if (activityName.startsWith("activity.")) {
                            activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.length());
                        }
                    }
                    // Resolves the returned URI to a file path; an empty result means it couldn't
                    // be read, and a toast asks the user to check permissions.
                    String imgPath = GetPhotoAlbumPath.getPath(activity, data.getData());
                    if (!TextUtils.isEmpty(imgPath)) {
                        if(CommonUtils.isImageFile(imgPath)){
                            Intent intent = new Intent(activity, targetClazz);
                            intent.putExtra("comeFromThatActivity", activityName);
                            intent.putExtra("selectedImagePath", imgPath);
                            // The crop screen receives the source name and the image path, and its
                            // answer comes back under CROP_REQUEST_CODE.
                            CommonUtils.startActivityForResult(context, intent, PhotoPicker.CROP_REQUEST_CODE);
                        }else{
                            Toast.makeText(activity,"选择图片文件格式不正确，请重新选择！",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, "无法获取图片,请检查相关权限是否开启！", Toast.LENGTH_LONG).show();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            if (context == null) return;
            Activity activity = CommonUtils.getActivity(context);
            if (TextUtils.isEmpty(activityName)) {
                activityName = activity.getLocalClassName();
                if (activityName.startsWith("activity.")) {
                    activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.length());
                }
            }
            // The camera result carries no data, so the known output path is sent instead.
            Intent intent = new Intent(activity, targetClazz);
            intent.putExtra("comeFromThatActivity", activityName);
            intent.putExtra("selectedImagePath", tempImagePath);
            CommonUtils.startActivityForResult(context, intent, PhotoPicker.CROP_REQUEST_CODE);
        } else {
            // Cancelled or unknown results reach here and are ignored; a crop result with no data
            // gives the listener an empty string.
            if (requestCode == PhotoPicker.CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                String url = "";
                if (data != null) {
                    url = data.getStringExtra("image_data");
                }
                if (pickedListener != null) {
                    pickedListener.onImagePicked(url, PhotoPicker.CROP_REQUEST_CODE);
                }
            }
        }
    }


    public interface OnImagePickedListener {
        void onImagePicked(String imgPath, int cropReqCode);
    }
}
