/*
 * Pages through views that are inflated elsewhere, and fills the view at each index from the JSON
 * object at the same index in dataList. instantiateItem fills a view, adds it to the container and
 * returns it as the page key. destroyItem removes the view at that index, and isViewFromObject
 * matches by identity. The page count comes from dataList, so pageViews must hold at least as many
 * views as dataList has entries.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;
    /**
     * Size of pageViews taken at construction time.
     */
    private int pageCount;
    private Activity activity;
    private List<JSONObject> dataList;

    public MyViewPagerAdapter(Activity activity, List<View> pageViews, List<JSONObject> dataList) {
        this.activity = activity;
        this.pageViews = pageViews;
        this.dataList = dataList;
        this.pageCount = pageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object object) {
        collection.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        int pageIndex = position % pageCount;
        View view = pageViews.get(position);
        ImageView imageView = view.findViewById(R.id.iv_productIntroduce);
        TextView productTitle = view.findViewById(R.id.tv_productTitle);
        TextView positionNameText = view.findViewById(R.id.tv_positionName);
        TextView productIntroduce = view.findViewById(R.id.tv_productIntroduce);
        TextView productImageNumber = view.findViewById(R.id.tv_productImageNumber);
        // These views are set on every instantiate because a view can be added and removed again
        // as the user swipes.
        productImageNumber.setVisibility(View.GONE);
        productIntroduce.setMaxLines(5);
        positionNameText.setVisibility(View.VISIBLE);

        JSONObject dataObject = dataList.get(position);
        // New params replace the layout's own ones, giving a fixed 95×110 dp image with a 10 dp
        // end margin.
        RelativeLayout.LayoutParams intro = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        intro.height = CommonUtils.dp2px(110);
        intro.width = CommonUtils.dp2px(95);
        intro.setMarginEnd(CommonUtils.dp2px(10));
        imageView.setLayoutParams(intro);

        // The placeholder is shown while the image loads or when single_img is missing.
        ImageLoader.getInstance().displayImageWithPlaceholder(activity, dataObject.optString("single_img"), imageView, R.mipmap.weijiazaizhaopianx1);
        String dd = dataObject.optString("name");
        productTitle.setText(dd);
        // The " / " prefix makes the position read as a suffix after the name in productTitle.
        positionNameText.setText(" / " + dataObject.optString("position"));
        productIntroduce.setText(dataObject.optString("details"));
        // The view is added before it is returned because ViewPager expects the page to be in the
        // container already.
        collection.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
