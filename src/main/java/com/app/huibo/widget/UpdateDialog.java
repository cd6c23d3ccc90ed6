/*
 * Title-less update prompt that shows the given text. force sets three things: whether the dialog
 * can be cancelled, whether "以后再说" shows, and whether "立即更新" closes the dialog. The download URL
 * is opened with ACTION_VIEW, so whichever app handles the URL does the download.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.huibo.R;

/**
 * New-version prompt (dialog_update): "立即更新" opens the download URL; a forced update has no
 * "以后再说" and cannot be cancelled.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Activity activity, boolean force, String downloadUrl, String info) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.tv_updateInfo)).setText(info);
        // When forced, the back key and outside touches do nothing.
        setCancelable(!force);
        View later = findViewById(R.id.tv_updateLater);
        later.setVisibility(force ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_updateNow).setOnClickListener(v -> {
            // A forced prompt stays up after opening the URL, so returning to the app shows it
            // again.
            if (!force) {
                dismiss();
            }
            // If no app can open the URL, the exception is caught and nothing else happens; the
            // dialog's state is unchanged.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            } catch (ActivityNotFoundException e) {
                e.getLocalizedMessage();
            }
        });
    }
}
