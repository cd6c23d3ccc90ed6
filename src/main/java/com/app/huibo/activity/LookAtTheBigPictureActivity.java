/*
 * Pages through pictures passed in the Intent. start wraps one picture in one-element lists, and
 * open puts position, photos and originals into the Intent. onCreate builds a pager whose pages
 * are image views, created on demand and removed when the pager drops them.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.huibo.R;
import com.app.huibo.utils.ImageLoader;

import java.util.ArrayList;

/**
 * Full-size pictures paged in a HackyViewPager, starting at "position" of "photos" (each shows
 * its original when given, else the thumbnail); a tap closes it.
 */
public class LookAtTheBigPictureActivity extends BaseActivity {

    /** One picture: its original when known, else the thumbnail. */
    public static void start(Activity activity, String url, String originalUrl) {
        ArrayList<String> photos = new ArrayList<>();
        photos.add(url);
        ArrayList<String> originals = new ArrayList<>();
        originals.add(originalUrl);
        open(activity, 0, photos, originals);
    }

    public static void open(Activity activity, int position, ArrayList<String> photos, ArrayList<String> originals) {
        Intent intent = new Intent(activity, LookAtTheBigPictureActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photos", photos);
        intent.putStringArrayListExtra("originals", originals);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huibo_activity_big_picture);
        ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        ArrayList<String> originals = getIntent().getStringArrayListExtra("originals");
        ViewPager pager = findView(R.id.vp_bigPicture);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing photos extra gives an empty pager rather than a crash.
                return photos == null ? 0 : photos.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // photos sets the page count, and originals may be shorter or hold empty entries.
                // Example: with three photos and originals ["a", ""], page 0 loads "a", page 1
                // loads photo 1 because its original is empty, and page 2 loads photo 2 because
                // originals has no entry for it.
                String url = originals != null && position < originals.size() && !TextUtils.isEmpty(originals.get(position))
                        ? originals.get(position) : photos.get(position);
                ImageView image = new ImageView(LookAtTheBigPictureActivity.this);
                ImageLoader.getInstance().loadGlideImage(LookAtTheBigPictureActivity.this, url, image, R.mipmap.morentupianx1);
                image.setOnClickListener(v -> finish());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Each page's view is also its key object (see isViewFromObject), so removing it
                // is all destroyItem must do.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Called after the adapter is set so the pager has pages to move to; ViewPager itself
        // keeps an out-of-range position within its pages.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
