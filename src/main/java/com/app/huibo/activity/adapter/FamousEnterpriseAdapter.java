/*
 * Shows a list of enterprises, each with a video cover, a logo, play, reply and collect counts,
 * and an optional highlight line. It builds on BaseRecyclerViewAdapter, which gets a holder from
 * createItemViewHolder, the row count from getDataCount and the row content from bindItemView.
 * Data arrives through setData, which replaces or empties the list and redraws every row. Tapping
 * a row opens the entry's "url" as a web page when one is present.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FamousEnterpriseAdapter extends BaseRecyclerViewAdapter {

    private Activity activity;
    /**
     * Starts empty, so getDataCount returns 0 until setData supplies rows.
     */
    private List<JSONObject> items = new ArrayList<>();

    public FamousEnterpriseAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected DefaultViewHolder createItemViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_famous_enterprise, parent, false);
        EnterpriseViewHolder holder = new EnterpriseViewHolder(itemView);
        return holder;
    }

    /**
     * Rows without a "url" do nothing when tapped; otherwise the raw value goes through
     * CommonUtils.buildUrl and is opened with the flag "1".
     */
    private void openLink(JSONObject data, View view){
        String url = data.optString("url");
        if (!TextUtils.isEmpty(url)){
            CommonUtils.openWebPage(activity, CommonUtils.buildUrl(url), "1");
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public void bindItemView(DefaultViewHolder holder, int position, int index) {
        EnterpriseViewHolder viewHolder = (EnterpriseViewHolder)holder;
        // The entry is taken by index, which the base adapter supplies separately from position.
        JSONObject data = items.get(index);

        // Covers get 8dp rounded corners and logos 5dp, each with its own placeholder while
        // loading.
        ImageLoader.getInstance().loadRoundedImage(activity, data.optString("video_pic_path"), viewHolder.videoCover, R.mipmap.find_loading, CommonUtils.dp2px(8.0F));
        ImageLoader.getInstance().loadRoundedImage(activity, data.optString("logo_path"), viewHolder.companyLogo, R.mipmap.company_default_img, CommonUtils.dp2px(5.0F));
        viewHolder.playNumView.setText(data.optString("play_num"));
        // replyNumView shows "danmaku_num" and collectNumView shows "attention_num"; a missing key
        // shows an empty string.
        viewHolder.replyNumView.setText(data.optString("danmaku_num"));
        viewHolder.collectNumView.setText(data.optString("attention_num"));
        viewHolder.companyNameView.setText(data.optString("company_name"));
        viewHolder.companyInfoView.setText(data.optString("company_property"));
        String brightSpot = data.optString("company_bright_spot");
        // Visibility is set on both branches because holders are recycled; without the GONE branch
        // a previous row's highlight would stay visible.
        if (!TextUtils.isEmpty(brightSpot)){
            viewHolder.companyIntroduceView.setVisibility(View.VISIBLE);
            viewHolder.companyIntroduceView.setText(brightSpot);
        }else{
            viewHolder.companyIntroduceView.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(view -> openLink(data, view));
    }

    private class EnterpriseViewHolder extends DefaultViewHolder{

        private ImageView videoCover;
        private ImageView companyLogo;
        private TextView playNumView;
        private TextView replyNumView;
        private TextView collectNumView;
        private TextView companyNameView;
        private TextView companyInfoView;
        private TextView companyIntroduceView;

        public EnterpriseViewHolder(View itemView) {
            super(itemView);

            videoCover = itemView.findViewById(R.id.iv_companyVideo);
            companyLogo = itemView.findViewById(R.id.iv_companyLogo);
            playNumView = itemView.findViewById(R.id.tv_playNum);
            replyNumView = itemView.findViewById(R.id.tv_replyNum);
            collectNumView = itemView.findViewById(R.id.tv_collectNum);
            companyNameView = itemView.findViewById(R.id.tv_companyName);
            companyInfoView = itemView.findViewById(R.id.tv_companyInfo);
            companyIntroduceView = itemView.findViewById(R.id.tv_companyIntroduce);

        }
    }

    /**
     * A non-empty list replaces items by reference, so later changes the caller makes to that list
     * show up here; null or empty clears the current list in place instead. notifyDataSetChanged
     * then redraws every row.
     */
    public void setData(List<JSONObject> data){

        if (data != null && data.size() > 0){
            this.items = data;
        }else{
            this.items.clear();
        }

        notifyDataSetChanged();
    }
}
