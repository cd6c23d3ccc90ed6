/*
 * Pages through manager profiles held in a JSONArray, one page per element, each showing a
 * circular avatar, name, position and details. instantiateItem inflates and fills a page, adds it
 * to the container and returns the view itself as the page key. isViewFromObject matches by
 * identity and destroyItem removes that same view, so no page is kept once it is destroyed.
 */
package com.app.huibo.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 管理员信息适配器
 */
public class ManagerPagerAdapter extends PagerAdapter {

    private Context context;
    private JSONArray managers;

    public ManagerPagerAdapter(Context context, JSONArray managers) {
        this.context = context;
        this.managers = managers;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // managers has to be non-null, because its length is read directly.
        return managers.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manager_detail, container, false);
        ImageView avatar = (ImageView)view.findViewById(R.id.iv_managerPhoto);
        TextView name = (TextView)view.findViewById(R.id.tv_managerName);
        TextView position1 = (TextView)view.findViewById(R.id.tv_managerPosition);
        TextView detail = (TextView)view.findViewById(R.id.tv_managerDetail);

        JSONObject object = managers.optJSONObject(position);
        // chat_user_default is passed as the fallback image for the avatar.
        ImageLoader.getInstance().loadCircleImage(context, object.optString("single_img"), avatar, R.mipmap.chat_user_default);
        name.setText(object.optString("name"));
        position1.setText(object.optString("position"));
        detail.setText(object.optString("details"));

        // The page is attached here; destroyItem undoes exactly this add.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity match is enough because instantiateItem returns the page view itself as its
        // key.
        return o == view;
    }



}
