package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/** Full-size photos: extras position, thumbs and bigs (the photo URLs). */
public class LookAtTheBigPictureActivity extends BaseActivity {

    public static void openPhoto(Activity activity, String thumb, String big) {
        ArrayList<String> thumbs = new ArrayList<>();
        thumbs.add(thumb);
        ArrayList<String> bigs = new ArrayList<>();
        bigs.add(big);
        openGallery(activity, 0, thumbs, bigs);
    }

    public static void openGallery(Activity activity, int position, ArrayList<String> thumbs, ArrayList<String> bigs) {
        Intent intent = new Intent(activity, LookAtTheBigPictureActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("thumbs", thumbs);
        intent.putStringArrayListExtra("bigs", bigs);
        activity.startActivity(intent);
    }
}
