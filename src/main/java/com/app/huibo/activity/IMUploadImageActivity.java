/*
 * Shows the photo at the "choosePhoto" path under a 发送 button, in a layout built in code. Sending
 * returns the same path unchanged; nothing is uploaded here.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/** Shows the picture chosen for the chat ("choosePhoto"); send hands its path back as "imagePath". */
public class IMUploadImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: new File with a null path throws, so the screen cannot open
        // without it.
        String path = getIntent().getStringExtra("choosePhoto");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageURI(Uri.fromFile(new File(path)));
        TextView send = new TextView(this);
        send.setText("发送");
        send.setPadding(30, 30, 30, 30);
        send.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("imagePath", path));
            finish();
        });
        // The button is added first, so it sits above the picture.
        layout.addView(send);
        layout.addView(image);
        setContentView(layout);
    }
}
