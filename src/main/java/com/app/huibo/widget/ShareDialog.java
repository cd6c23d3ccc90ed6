/*
 * Bottom-anchored title-less sheet whose actions each close it first. One sends plain text through
 * the system chooser, one copies the link with a toast, one shows only for type "1" and hands a
 * screenshot share to the listener, and cancel just closes it.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.app.huibo.R;

/**
 * Share sheet (dialog_share): share title, content and link through the system chooser, copy the
 * link, or (type "1") share a screenshot through the listener.
 */
public class ShareDialog extends Dialog {

    private OnScreenshotShareListener screenshotListener;

    public ShareDialog(Activity activity, String title, String imageUrl, String content, String link, String type) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        // getWindow can return null, so the gravity is set only when a window exists.
        if (getWindow() != null) {
            // Anchors the sheet to the bottom of the screen; its width stays whatever the layout
            // and theme give it.
            getWindow().setGravity(Gravity.BOTTOM);
        }
        findViewById(R.id.tv_shareSystem).setOnClickListener(v -> {
            dismiss();
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            // The body is content, a newline, then link. Example: content "岗位" and link "L" give
            // "岗位\nL". Java string concatenation turns a null content or link into the text
            // "null".
            send.putExtra(Intent.EXTRA_TEXT, content + "\n" + link);
            // Wrapped in a chooser titled with the share title, so the user picks the target app
            // each time.
            activity.startActivity(Intent.createChooser(send, title));
        });
        findViewById(R.id.tv_shareCopyLink).setOnClickListener(v -> {
            dismiss();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is the title; the copied text is the link alone.
            clipboard.setPrimaryClip(ClipData.newPlainText(title, link));
            Toast.makeText(activity, "链接已复制", Toast.LENGTH_SHORT).show();
        });
        View screenshot = findViewById(R.id.tv_shareScreenshot);
        // "1".equals is null-safe; any other type, including null, hides the screenshot option.
        screenshot.setVisibility("1".equals(type) ? View.VISIBLE : View.GONE);
        screenshot.setOnClickListener(v -> {
            dismiss();
            // With no listener set, the tap only closes the sheet.
            if (screenshotListener != null) {
                screenshotListener.onScreenshotShare();
            }
        });
        findViewById(R.id.tv_shareCancel).setOnClickListener(v -> dismiss());
    }

    public void setOnScreenshotShareListener(OnScreenshotShareListener listener) {
        this.screenshotListener = listener;
    }

    public interface OnScreenshotShareListener {
        void onScreenshotShare();
    }
}
