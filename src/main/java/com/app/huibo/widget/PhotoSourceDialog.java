/*
 * Title-less chooser with album, camera and cancel. Each choice closes the dialog before calling
 * the listener; cancel only closes it. setShowCropOption switches the crop hint row on or off.
 */
package com.app.huibo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.app.huibo.R;

/** Bottom chooser (dialog_photo_source): album or camera; the crop hint shows when asked for. */
public class PhotoSourceDialog extends Dialog {

    private PhotoSourceListener listener;

    public PhotoSourceDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_source);
        findViewById(R.id.tv_photoAlbum).setOnClickListener(v -> {
            // Closed first, so the listener can launch the album or camera screen with the dialog
            // already gone. Without a listener the tap only closes it.
            dismiss();
            if (listener != null) {
                listener.onAlbumSelected();
            }
        });
        findViewById(R.id.tv_photoCamera).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCameraSelected();
            }
        });
        findViewById(R.id.tv_photoCancel).setOnClickListener(v -> dismiss());
    }

    public void setListener(PhotoSourceListener listener) {
        this.listener = listener;
    }

    public void setShowCropOption(boolean show) {
        // Only the hint's visibility changes; neither callback depends on it. Until this is
        // called, the layout's own visibility applies.
        findViewById(R.id.tv_photoCropHint).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public interface PhotoSourceListener {
        void onAlbumSelected();

        void onCameraSelected();
    }
}
