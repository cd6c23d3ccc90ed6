/*
 * Lets the user take a photo or pick one from the album, and uploads a file to the backend.
 * selectImage or showChooser opens the choice dialog, which starts the camera or the album picker
 * for a result. The activity then passes its onActivityResult data to handleChooserResult, which
 * maps the request code to a Uri. uploadImage works separately: it reads the file at a path into
 * Base64 and posts it with the business id and type. The single instance keeps the camera Uri
 * between the camera call and the result.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.ValueCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks a picture (camera or album) for the web screen and uploads one to the backend
 * (api "common_upload_image": biz_id, biz_type, image = the file in Base64).
 */
public class ImageUploadManager {

    public interface PhotoResultListener {
        void onResult(Uri uri);
    }

    public interface PhotoUploadListener {
        void onComplete(String json);

        void onStart();
    }

    /**
     * The activity tells results apart by these codes, so they must not clash with the activity's
     * own request codes.
     */
    public static final int albumRequestCode = 2001;
    public static final int cameraRequestCode = 2002;
    public static final int cropRequestCode = 2003;
    /** File the camera writes the last photo to. */
    public static String cameraPhotoPath = "";

    private static ImageUploadManager instance;
    /**
     * Kept because handleChooserResult returns this Uri for a camera result instead of reading one
     * from the result Intent.
     */
    private Uri cameraUri;

    public static synchronized ImageUploadManager getInstance() {
        if (instance == null) {
            instance = new ImageUploadManager();
        }
        return instance;
    }

    /** Asks camera or album; the result comes back to the activity's onActivityResult. */
    public void selectImage(Activity activity) {
        // The dialog must be built on the UI thread, so a call from another thread is posted
        // there.
        activity.runOnUiThread(() -> showSourceDialog(activity, "image/*", null));
    }

    /**
     * The same choice for a page's file input; filePathCallback is answered by the activity
     * (through handleChooserResult or onCancel when the choice is dismissed).
     */
    public void showChooser(Activity activity, ValueCallback<Uri[]> filePathCallback, String acceptType, Runnable onCancel) {
        showSourceDialog(activity, acceptType == null ? "image/*" : acceptType, onCancel);
    }

    private void showSourceDialog(Activity activity, String type, Runnable onCancel) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        openCamera(activity);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType(type);
                        activity.startActivityForResult(intent, albumRequestCode);
                    }
                })
                .setOnCancelListener(dialog -> {
                    // Lets the caller answer the page's file input when the dialog is dismissed
                    // without a choice.
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }

    private void openCamera(Activity activity) {
        // The timestamp gives each photo its own file name, and mkdirs creates the folder on first
        // use.
        File file = new File(AppPaths.appDir, "camera_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        cameraPhotoPath = file.getAbsolutePath();
        // The authority must match a FileProvider the app declares; the grant flags let the camera
        // app write to this Uri.
        cameraUri = FileProvider.getUriForFile(activity, "com.app.lorrera.fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, cameraRequestCode);
    }

    /** The picked picture's Uri, null when nothing was picked. */
    public void handleChooserResult(Intent data, int requestCode, int resultCode, PhotoResultListener listener) {
        Uri uri = null;
        // A cancelled camera or picker, or an unknown request code, still calls the listener, with
        // a null Uri.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == cameraRequestCode) {
                uri = cameraUri;
            } else if (requestCode == albumRequestCode && data != null) {
                uri = data.getData();
            }
        }
        listener.onResult(uri);
    }

    /** Uploads the file at path; listener gets the reply JSON, or "" when the file can't be read. */
    public void uploadImage(String path, PhotoUploadListener listener, String bizId, String bizType) {
        // onStart fires before the file is read, so the caller always sees onStart followed by
        // exactly one onComplete.
        listener.onStart();
        String image;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop; the whole file is held
            // in memory before it is encoded.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // NO_WRAP keeps the Base64 text on one line, without the line breaks that the default
            // flags add.
            image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // A file that can't be opened or read ends here with "" and no request is sent.
            listener.onComplete("");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("biz_id", bizId);
        params.put("biz_type", bizType);
        params.put("image", image);
        NetWorkRequestUtils.request(null, "common_upload_image", params, listener::onComplete);
    }
}
