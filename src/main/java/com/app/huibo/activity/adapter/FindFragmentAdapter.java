/*
 * Shows JSON course advertisements as list items and opens the tapped item in an in-app web view.
 * convert looks up each row's views and passes them to bindAdvertisement, which fills in the
 * consult count, picture, badge and name, then attaches a click listener that calls openAdvLink.
 * openAdvLink sends users with no stored token to login; otherwise it puts the token into own-host
 * links and starts X5WebView. setLoadMoreState turns a page-load result into the adapter's
 * load-more footer state.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.LoginActivity;
import com.app.huibo.activity.X5WebView;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrera.recruit.utils.UrlConfig;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONObject;

public class FindFragmentAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {

    /**
     * Serves as the image-loading context and as the starting point for the login and web view
     * activities.
     */
    private Activity activity;

    public FindFragmentAdapter(Activity activity, List<JSONObject> data) {
        super(R.layout.item_find_advertisement, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {

        ConstraintLayout leftAdvItemContainer = helper.getView(R.id.cl_leftAdvItem);
        RoundedImageView leftAdvImg = helper.getView(R.id.riv_leftAdvImg);
        ImageView leftAdvType = helper.getView(R.id.iv_leftAdvType);
        TextView leftAdvName = helper.getView(R.id.tv_leftAdvName);
        TextView ask = helper.getView(R.id.tv_ask);

        bindAdvertisement(item, leftAdvItemContainer, leftAdvImg, leftAdvType, leftAdvName, ask);
    }

    private void bindAdvertisement(JSONObject data, ConstraintLayout container, RoundedImageView advImg,
                                    ImageView advType, TextView advName, TextView applyNumTextView){
        // optString returns "" for a missing key, so a missing apply_num hides the count while the
        // text is still set.
        applyNumTextView.setVisibility(TextUtils.isEmpty(data.optString("apply_num")) ? View.GONE : View.VISIBLE);
        applyNumTextView.setText(MessageFormat.format("{0}人咨询", data.optString("apply_num")));
        String imgUrl = data.optString("picture_url");
        if (TextUtils.isEmpty(imgUrl)){
            // The tag is set in both branches, so a recycled view never keeps the previous row's
            // URL.
            advImg.setTag("");
            advImg.setImageResource(R.mipmap.find_loading);
        }else{
            advImg.setTag(imgUrl);
            ImageLoader.getInstance().displayImageWithPlaceholder(activity, imgUrl, advImg, R.mipmap.find_loading);
        }

        // Visibility is reset on every bind because a recycled view may have been hidden. When
        // both flags are "1", the free badge wins over the self-run one.
        advType.setVisibility(View.VISIBLE);
        if (data.optString("is_course_free").equals("1")){
            advType.setImageResource(R.mipmap.find_mianfei);
        }else if (data.optString("is_lorrera").equals("1")){
            advType.setImageResource(R.mipmap.find_huiboziying);
        }else {
            advType.setVisibility(View.GONE);
        }

        advName.setText(data.optString("course_name"));
        // Passing 0 clears the left drawable, so recycled rows lose the deposit icon.
        advName.setCompoundDrawablesWithIntrinsicBounds(data.optString("train_deposit").equals("1") ? R.mipmap.find_bao : 0, 0, 0, 0);

        String url = data.optString("link_url");
        String companyId = data.optString("company_id");
        container.setOnClickListener(v -> openAdvLink(url, data, v));
    }

    private void openAdvLink(String link, JSONObject item, View view){
        if (TextUtils.isEmpty(link)){
            return;
        }

        String token = AppPreferences.getTokens();
        if (TextUtils.isEmpty(token)){
            LoginActivity.launch(activity);
            return;
        }

        // 替换链接中已有的 token 参数，没有则追加；token 只发给本站链接，其他网站的链接原样打开
        int startIndex = link.indexOf("&token=");
        boolean ownPage = UrlConfig.isBaseHost(link);
        String newLink = link;
        // Links to other hosts keep newLink equal to link and open without the token.
        if (ownPage && startIndex == -1){
            newLink = link + "&token=" + token;
        }else if (ownPage){
            // For example, with "p?a=1&token=old&b=2" the next '&' ends the range, so "&token=old"
            // becomes "&token=" plus the current token. With no later '&', the range runs to the
            // end of the link.
            int endIndex = link.indexOf("&", startIndex + 1);
            endIndex = endIndex == -1 ? link.length() : endIndex;
            newLink = link.replace(link.substring(startIndex, endIndex), "&token=" + token);
        }

        // The token is masked before logging.
        Log.v("findFragment....", "newLink:" + newLink.replace(token, "***"));

        Intent intent = new Intent(activity, X5WebView.class);
        intent.putExtra("url", newLink);
        intent.putExtra("source", "adv");
        intent.putExtra("show_top", item.optString("show_top"));
        activity.startActivity(intent);
    }

    /**
     * On success with more pages, loadMoreComplete allows the next page to load. On success with
     * no more pages, loadMoreEnd shows the end. On failure, loadMoreFail shows a retry state.
     */
    public void setLoadMoreState(boolean success, boolean loadMore){
        if (success){
            if (loadMore){
                loadMoreComplete();
            }else {
                loadMoreEnd();
            }
        }else{
            loadMoreFail();
        }

    }
}
