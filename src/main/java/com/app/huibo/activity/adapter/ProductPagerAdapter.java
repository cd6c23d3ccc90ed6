/*
 * Builds one ViewPager page per product in a JSONArray, inflating a fresh item_product_detail view
 * for each page. A product with images shows its first image with rounded corners and a "1/N"
 * counter, and tapping that image opens the full-screen viewer on the whole list. destroyItem
 * removes the view object that instantiateItem returned, and isViewFromObject matches by identity.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.LookAtTheBigPictureActivity;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPagerAdapter extends PagerAdapter {
    private Activity activity;
    private JSONArray products;

    public ProductPagerAdapter(Activity activity, JSONArray products) {
        this.activity = activity;
        this.products = products;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return products.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with the container but attachToRoot false keeps the layout params; the view is
        // attached by addView below.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_product_detail, container, false);
        ImageView productImg = view.findViewById(R.id.iv_productPhoto);
        TextView productTitle = view.findViewById(R.id.tv_productName);
        TextView productImageNumber = view.findViewById(R.id.tv_productImageNumber);
        TextView productIntroduce = view.findViewById(R.id.tv_productDetail);
        JSONObject dataObject = products.optJSONObject(position);
        JSONArray imgs = dataObject.optJSONArray("imgs");
        // Without images the counter is hidden and no click listener is set, so the image keeps
        // whatever the layout defines.
        if (imgs != null && imgs.length() > 0) {
            // The list is captured by the click lambda and holds every image URL in order.
            final ArrayList<String> imgList = new ArrayList<>();
            for (int i = 0; i < imgs.length(); i++)
                imgList.add(imgs.optString(i));

            // The counter always shows the first image; three images give "1/3".
            productImageNumber.setText(MessageFormat.format("1/{0}", imgs.length()));
            productImageNumber.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadRoundedImage(activity, imgs.optString(0), productImg, R.mipmap.weijiazaizhaopianx1, CommonUtils.dp2px(5));
            productImg.setOnClickListener(v -> openBigPicture(imgList, v));
        } else
            productImageNumber.setVisibility(View.GONE);

        productTitle.setText(dataObject.optString("name"));
        productIntroduce.setText(dataObject.optString("details"));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg1 == arg0;
    }

    /**
     * The viewer opens at index 0 with every photo of the product.
     */
    private void openBigPicture(ArrayList photos, View v) {
        LookAtTheBigPictureActivity.open(activity, 0, photos, null);
    }
}
