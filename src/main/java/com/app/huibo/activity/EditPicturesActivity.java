/*
 * Shows the picture at the given path and uploads it when 完成 is pressed. The handler, bound to the
 * main looper, is given to UploadUtils, and onMessage drives the steps: a message carrying "token"
 * starts the upload, and the UPLOADED message ends it with either a result or a toast.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.app.huibo.R;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.UploadUtils;

import org.json.JSONObject;

/**
 * Shows the picked picture (extra selectedImagePath); "完成" uploads it with UploadUtils and
 * returns extra image_data = {"url": upload key} once the upload succeeds.
 */
public class EditPicturesActivity extends BaseActivity {

    private static final int UPLOADED = 1;
    private String imagePath;
    private String uploadKey;

    private Handler handler;

    private boolean onMessage(Message msg) {
        // A message with what 3 must carry "token" in its data. The key is made from the current
        // time in milliseconds, so 1234 gives "1234.jpg", and it is kept for the result.
        if (msg.what == 3) {
            uploadKey = System.currentTimeMillis() + ".jpg";
            UploadUtils.uploadFile(imagePath, uploadKey, msg.getData().getString("token"), handler, UPLOADED);
        } else if (msg.what == UPLOADED) {
            dismissLoadingDialog();
            // Only the string "200" counts as success. Any other status leaves the screen open
            // after a toast, so 完成 can be pressed again, and that retry makes a new key.
            if ("200".equals(msg.getData().getString("statusCode"))) {
                setResult(RESULT_OK, new Intent().putExtra("image_data", "{\"url\":" + JSONObject.quote(uploadKey) + "}"));
                finish();
            } else {
                ToastUtils.show("上传失败，请稍后重试");
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huibo_activity_edit_pictures);
        initTitleBar();
        setTitleText("编辑图片");
        setRightText("完成");
        handler = new Handler(Looper.getMainLooper(), this::onMessage);
        imagePath = getIntent().getStringExtra("selectedImagePath");
        ((ImageView) findView(R.id.iv_editPicture)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public void onRightClick() {
        showLoadingDialog("上传中...");
        UploadUtils.fetchUploadToken(this, handler);
    }
}
