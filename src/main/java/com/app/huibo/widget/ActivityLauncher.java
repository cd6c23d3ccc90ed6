/*
 * Shows the dialog_confirm layout asking to turn notifications on. Confirm opens the notification
 * settings through CommonUtils and closes; cancel just closes. Starter opens it for a result, but
 * no result is set, so the caller receives RESULT_CANCELED either way.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.BaseActivity;
import com.app.huibo.utils.CommonUtils;

/**
 * The chat's prompt to turn notifications on so HR replies are not missed (dialog_confirm),
 * opened for a result with Starter.
 */
public class ActivityLauncher extends BaseActivity {

    public static class Starter {
        public static void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, ActivityLauncher.class), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_message)).setText("开启消息通知，及时收到HR的回复");
        TextView confirm = findViewById(R.id.tv_confirm);
        TextView cancel = findViewById(R.id.tv_cancel);
        confirm.setText("去开启");
        cancel.setText("关闭");
        // The screen finishes right after opening the settings, so coming back from the settings
        // returns to the caller, not to this prompt.
        confirm.setOnClickListener(v -> {
            CommonUtils.openNotificationSettings();
            finish();
        });
        cancel.setOnClickListener(v -> finish());
    }
}
