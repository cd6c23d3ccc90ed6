/*
 * Pass-through step with no screen of its own that answers its caller immediately.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The crop step of a web page's poster upload (extra choosephoto): the photo goes back uncropped as imagePath. */
public class UploadPosterPhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set before finish so the caller receives RESULT_OK with the path; if
        // choosephoto is absent, imagePath is null.
        setResult(RESULT_OK, new Intent().putExtra("imagePath", getIntent().getStringExtra("choosephoto")));
        finish();
    }
}
