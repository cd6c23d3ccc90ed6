/*
 * Drives the job search list, where each data row is a JSONObject for one position. Rows are
 * grouped visually by company through their rowNumber, positionLength and isShowMore fields. Extra
 * rows of types 1000 to 1005 (banner ads, similar-position grids, suggestion texts) are inserted
 * through addItemOfType and drawn in bindAdvHolder. setData feeds the position list; bindItemView
 * lays out the company grouping and then bindPositionItem fills the details and icon strips.
 * Position clicks go to the hosting JobListActivity and keyword taps go to the ItemClickListener.
 * The block button opens either a login prompt or a ShieldPositionDialog, whose result is handled
 * by refreshShield.
 */
package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.JobListActivity;
import com.app.huibo.activity.LoginActivity;
import com.app.huibo.activity.MorePositionsActivity;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CardInfoParser;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ExposureStatisticsUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.JobInfoUtils;
import com.app.huibo.utils.TextSpanUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.SpreadUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.AutoLineFeedWidget;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.CustomTextImageMix;
import com.app.huibo.widget.ShieldPositionDialog;
import com.app.huibo.widget.XRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobListActivityAdapter extends BaseRecyclerViewAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list and is only ever replaced by a non-null list in setData, so
     * getDataCount and bindItemView never see null.
     */
    private List<JSONObject> items = new ArrayList<>();
    /**
     * Given to ShieldPositionDialog as its starting state and read by refreshShield; every setData
     * call updates it, even one with a null list.
     */
    private boolean shieldEnabled;
    /**
     * Scratch lists shared by all rows: bindPositionItem clears and refills both on each bind
     * before handing them to the name views.
     */
    private List<Integer> typeIcons = new ArrayList<>();
    private List<Integer> labelIcons = new ArrayList<>();

    private ItemClickListener listener;
    /**
     * Search keyword that is reported when a similar-position chip is tapped; it is set from
     * outside through setKeyword.
     */
    private String keyword;

    /**
     * The activity has to be a JobListActivity, because the click handlers and refreshShield cast
     * it to that type.
     */
    public JobListActivityAdapter(Activity activity, boolean loadMore, XRecyclerView xRecyclerView) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    private void openPositionDetail(JSONObject object, View v){
        SpreadUtils.getInstance().handleClick(activity, object);
    }

    private void onAdClick(JSONObject object, View v){
        CommonUtils.openAdvertPage(activity, object.optString("link"), "1", object.optString("advert_id"), "6");
    }

    /**
     * desc 通知监听者关键字点击事件
     */
    private void dispatchKeyword(String keyword){
        // With no listener set, keyword taps are dropped without effect.
        if(listener != null){
            listener.onKeywordClick(keyword);
        }
    }

    /**
     * desc 加载职位列表图片
     */
    private void loadBannerPicture(ImageView imageView, JSONObject object){
        // Hidden first so a recycled row shows nothing while this picture loads, and stays hidden
        // when there is no picture.
        imageView.setVisibility(View.GONE);
        String picture = object.optString("picture");
        if(TextUtils.isEmpty(picture)){
            // With no picture the view stays hidden and no click listener is set here.
            return;
        }
        imageView.setTag(picture);
        // The callback shows the view only once a bitmap arrives; a null bitmap keeps it hidden.
        ImageLoader.getInstance().displayImageWithOptions(activity, picture, imageView, bitmap -> {
            if(bitmap != null){
                imageView.setVisibility(View.VISIBLE);
            }
            else{
                imageView.setVisibility(View.GONE);
            }
        }, true, false);

        imageView.setOnClickListener(o -> openPositionDetail(object, o));
    }

    /**
     * desc 绑定联想词信息
     */
    private void bindSuggestText(TextView textView, String prefixText, JSONArray suggest, String suffixText){
        List<String> suggestList = CardInfoParser.toStringList(suggest);
        // Each suggested word is highlighted between the prefix and suffix, and tapping one
        // forwards it through dispatchKeyword to the listener.
        TextSpanUtils.setHighlightText(textView, prefixText, suggestList, suffixText, keyword -> dispatchKeyword(keyword));
    }

    /**
     * desc 绑定职位项的状态
     * @param isShowMore 是否显示更多职位
     */
    private void bindFooterState(int position, int rowNumber, int positionLength, boolean isShowMore, PositionViewHolder holder){
        //设置title顶部线
        holder.topLine.setVisibility(rowNumber == 1?View.VISIBLE:View.GONE);

        //设置公司信息部分显示
        holder.companyLayout.setVisibility(rowNumber == positionLength||isShowMore?View.VISIBLE:View.GONE);

        //设置公司分割线显示
        holder.companyBottomLine.setVisibility(isShowMore?View.VISIBLE:View.GONE);

        //设置职位底部线显示
        holder.positionBottomLine.setVisibility((positionLength > 1&&!isShowMore&&rowNumber < positionLength)?View.VISIBLE:View.INVISIBLE);

        //设置更多职位的显示
        holder.morePositionLayout.setVisibility(isShowMore?View.VISIBLE:View.GONE);

        //设置最后一项底部线
        if((position+1) == items.size()&&!isShowMore){
            // The branch above hides companyBottomLine whenever isShowMore is false, so the last
            // row of the whole list gets it back here; when isShowMore is true the line is already
            // visible.
            holder.companyBottomLine.setVisibility(View.VISIBLE);
        }

        //首项底部增高
        holder.firstItemLine.setVisibility(rowNumber == 1?View.VISIBLE:View.GONE);

    }

    /**
     * desc 绑定列表项
     */
    private void bindPositionItem(JSONObject object, PositionViewHolder holder){
        // Everything below runs in one try block: an exception stops binding at that point, leaves
        // the views already updated as they are, and is only logged.
        if(object != null && holder != null){
            try{
                String videoWord = object.optString("video_word");
                // The video flag is shown only when video_word is non-empty, and its text is that
                // word.
                holder.videoFlagView.setVisibility(TextUtils.isEmpty(videoWord)?View.GONE:View.VISIBLE);
                holder.videoFlagView.setText(videoWord);//视频面试标记
                String spreadId = object.optString("spread_id");
                // This reads "is_applied". The text colours in bindItemView use
                // job_flag instead.
                boolean isApplied = object.optInt("is_applied") == 1;//是否已投

                holder.callingView.setText(object.optString("company_bright_spot"));//企业亮点
                holder.salaryView.setText(object.optString("salary_text"));//薪资
                JobInfoUtils.setLabels(activity, holder.tagsView,
                        object.optString("area_name"),
                        object.optString("degree_text"),
                        object.optString("workyear_text"));//职位信息，地区、学历、经验

                // The footprint flag appears only for is_from_foot "1". The new label uses
                // INVISIBLE rather than GONE, so it keeps its space in the layout when hidden.
                holder.footFlagView.setVisibility(TextUtils.equals(object.optString("is_from_foot"), "1")?View.VISIBLE:View.GONE);//足迹标志
                holder.newLabelView.setVisibility("1".equals(object.optString("is_new"))?View.VISIBLE:View.INVISIBLE);//新职位标签
                //是否置顶
                if(object.optString("is_top").equals("1")) {
                    // Pinned rows show a fixed label in place of the issue time, in their own
                    // colour. Both branches set the colour, so a recycled view never keeps the
                    // other row's colour.
                    holder.timeView.setText("置顶");
                    holder.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_7e84b8));
                } else {
                    holder.timeView.setText(object.optString("issue_time"));
                    holder.timeView.setTextColor(ContextCompat.getColor(activity, R.color.color_cccccc));
                }
                //加载公司logo
                String logoPath = object.optString("logo_path");
                // The default logo is set first, so a recycled row does not show the previous
                // company's logo while the new one loads; it also stays when there is no logo
                // path.
                holder.companyLogoView.setImageResource(R.mipmap.company_default_img);
                if(!TextUtils.isEmpty(logoPath)){
                    holder.companyLogoView.setTag(logoPath);
                    ImageLoader.getInstance().displayImageCached(activity, logoPath, holder.companyLogoView, R.mipmap.company_default_img, true);
                } else {
                    // The tag is cleared too, so it never keeps an earlier row's path.
                    holder.companyLogoView.setTag("");
                }

                // At most one recruit-type icon is added, chosen by recruit_type "-1", "2", "3" or
                // "4"; any other value adds none.
                String recruitType = object.optString("recruit_type");
                // Both shared lists are emptied before refilling; otherwise the new icons would be
                // added after those of the previously bound row.
                typeIcons.clear();
                //确定标签布局
                labelIcons.clear();
                //招聘类型
                if(recruitType.equals("-1")) {
                    typeIcons.add(R.mipmap.home_generation_img);
                } else if(recruitType.equals("2")) {
                    typeIcons.add(R.mipmap.home_intermediary_img);
                } else if(recruitType.equals("3")) {
                    typeIcons.add(R.mipmap.home_false_img);
                } else if("4".equals(recruitType)){
                    typeIcons.add(R.mipmap.enterprise_generation_icon);
                }


                //加精企业
                String isFamous = object.optString("is_famous");
                // The famous-company icon is used only when no recruit-type icon was chosen. For
                // example, recruit_type "2" with is_famous "1" shows just the intermediary icon.
                if(typeIcons.size() == 0) {
                    if(isFamous.equals("1")) {
                        typeIcons.add(R.mipmap.home_excellent_img);
                    } else if(isFamous.equals("2")) {
                        typeIcons.add(R.mipmap.enterprise_famous_icon);
                    } else if(isFamous.equals("3")) {
                        typeIcons.add(R.mipmap.enterprise_star_icon);
                    }
                }

                //是否投递
                if( !isApplied){
                    //是否加急和是否推广
                    if(TextUtils.equals("1", object.optString("is_urgent"))||!TextUtils.isEmpty(spreadId)) {
                        // A row that is not yet applied gets this icon when the job is urgent or
                        // has a non-empty spread_id. An applied row gets only the applied icon
                        // from the else branch, plus the chat icon below.
                        labelIcons.add(R.mipmap.jipinx1);
                    }
                    //是否是活跃度的标签
                    String activityLevel = object.optString("re_apply_type");
                    // Only re_apply_type "2" or "5" adds an activity icon; other values add
                    // nothing.
                    if(activityLevel.equals("2")) {
                        labelIcons.add(R.mipmap.liangrihuifu);
                    } else if(activityLevel.equals("5")){
                        labelIcons.add(R.mipmap.wurihuifu);
                    }
                } else {
                    labelIcons.add(R.mipmap.have_cast_img);
                }

                //是否可以手机端立即沟通标签
                if(object.optString("allow_online_talk").equals("1")) {
                    // The chat icon is added after the other label icons, for applied and
                    // unapplied rows alike.
                    labelIcons.add(R.mipmap.position_chat_icon);
                }

                // The position name takes labelIcons and the company name takes typeIcons; the
                // next bind reuses both lists.
                holder.positionNameView.setIconsAndText(labelIcons, object.optString("station"));//职位名称
                holder.companyNameView.setIconsAndText(typeIcons, object.optString("company_name"));//公司名称
            }
            catch (Exception e){
                LogUtils.log(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Non-static because the constructor reads a colour through the outer activity. Holds every
     * view that bindFooterState, bindPositionItem and bindItemView touch.
     */
    private class PositionViewHolder extends DefaultViewHolder{

        private RelativeLayout positionLayout;
        private RelativeLayout morePositionLayout;
        private RelativeLayout companyLayout;
        private CustomTextImageMix positionNameView;
        private CustomTextImageMix companyNameView;
        private TextView callingView;
        private TextView salaryView;
        private TextView videoFlagView;
        private TextView footFlagView;
        private TextView timeView;
        private ImageView newLabelView;
        private AutoLineFeedWidget tagsView;
        private ImageView companyLogoView;
        private TextView hideCompanyView;
        private View topLine;
        private View positionBottomLine;
        private View companyBottomLine;
        private View firstItemLine;


        public PositionViewHolder(View itemView) {
            super(itemView);
            positionLayout = (RelativeLayout)itemView.findViewById(R.id.rl_positionLayout);
            morePositionLayout = (RelativeLayout)itemView.findViewById(R.id.rl_morePosition);
            companyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_companyLayout);
            positionNameView = (CustomTextImageMix)itemView.findViewById(R.id.customTextImageMix_positionName);
            companyNameView = (CustomTextImageMix)itemView.findViewById(R.id.customTextImageMix_companyName);
            newLabelView = (ImageView)itemView.findViewById(R.id.iv_newReleasePositionLabel);
            companyLogoView = (ImageView)itemView.findViewById(R.id.iv_companyLogo);
            salaryView = (TextView)itemView.findViewById(R.id.tv_salary);
            videoFlagView = (TextView)itemView.findViewById(R.id.tv_videoInterviewFlag);
            footFlagView = (TextView)itemView.findViewById(R.id.tv_footPrintRecommendFlag);
            tagsView = (AutoLineFeedWidget)itemView.findViewById(R.id.al_positionAddressEduLabel);
            callingView = (TextView) itemView.findViewById(R.id.tv_companyCalling);
            timeView = (TextView)itemView.findViewById(R.id.tv_time);
            hideCompanyView = (TextView)itemView.findViewById(R.id.tv_hideCompany);
            topLine = itemView.findViewById(R.id.view_topDivisionLine);
            positionBottomLine = itemView.findViewById(R.id.view_positionBottomLine);
            companyBottomLine = itemView.findViewById(R.id.view_companyBottomLine);
            firstItemLine = itemView.findViewById(R.id.view_firstItemIncrease);

            //开启屏蔽按钮
            hideCompanyView.setVisibility(View.VISIBLE);

            //设置背景的点击效果
            positionLayout.setBackgroundResource(R.drawable.common_list_item_click_effect);
            // The company block gets a plain white background while the position block gets the
            // click effect; both are set once per holder, not on each bind.
            companyLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * A null list leaves the current items untouched. A non-null list replaces them by reference,
     * and refreshItems gets true for curPage 1 and false for curPage 2 and later.
     */
    public void setData(List<JSONObject> items, int curPage, boolean shieldEnabled) {
        if(items != null){
            this.items = items;
            refreshItems(curPage == 1);
        }
        // Updated even when items is null, so the block state can change without new rows.
        this.shieldEnabled = shieldEnabled;
    }

    /**
     * A null item is ignored. Only types 1000 to 1005 map to a layout here, and
     * bindAdvHolder handles the same set.
     */
    public <T> void addItemOfType(int position, int type, T item){

        if(item == null){
            return;
        }

        int layout = 0;
        switch (type){
            // Both image ad types share the banner layout with type 1000; bindAdvHolder tells them
            // apart by advType.
            case 1000:case 1004:case 1005:
                layout = R.layout.common_blue_recruit_adv;
                break;
            case 1001:
                layout = R.layout.item_layout_similar_position;
                break;
            // Both suggestion types share one text layout.
            case 1002:case 1003:
                layout = R.layout.item_search_suggest;
                break;
            // Any other type keeps layout 0 and is still passed to insertAdvItem.
            default:
                break;
        }

        insertAdvItem(layout, position, type, item);
    }

    @Override
    public void bindAdvHolder(CustomViewHolder holder, AdvItem item, int position) {
        // item.data has to match the type, because each branch casts it directly: a JSONObject for
        // 1000, 1003, 1004 and 1005, and a JSONArray for 1001 and 1002.
        if(item.advType == 1000){
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            // Hidden until the banner bitmap arrives; a failed fetch leaves it hidden.
            imageView.setVisibility(View.GONE);
            JSONObject object = (JSONObject) item.data;
            //加载广告图片
            ImageLoader.getInstance().fetchBitmap(activity, object.optString("banner"), bitmap -> {
                if(bitmap != null){
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
            });

            imageView.setOnClickListener(v -> onAdClick(object, v));
            // The divider above the ad is forced visible.
            holder.itemView.findViewById(R.id.view_topDivisionLine).setVisibility(View.VISIBLE);
        }
        else if(item.advType == 1001){
            //相似职位
            JSONArray similarPositions = (JSONArray) item.data;
            List<String> positions = CardInfoParser.toStringList(similarPositions);
            RecyclerView recyclerView = (RecyclerView) holder.itemView.findViewById(R.id.rv_similarPosition);
            // Similar positions are laid out three per row, and a new inner adapter is built from
            // the array's strings on every bind.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_one_text_view_shadow, positions) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    TextView textView = (TextView) helper.getView(R.id.tv_text);
                    textView.setText(item);
                    textView.setOnClickListener(v -> onClickKeyword(item, v));
                }

                // The outer keyword is reached through JobListActivityAdapter.this because this
                // method's parameter shadows it. The adapter's search keyword is reported, while
                // the tapped word goes to the listener.
                private void onClickKeyword(String keyword, View v){
                    //埋点逻辑：发送关键字
                    NetWorkRequest.reportKeyword(JobListActivityAdapter.this.keyword);


                    if(JobListActivityAdapter.this.listener != null){
                        JobListActivityAdapter.this.listener.onKeywordClick(keyword);
                    }
                }
            });
        }
        else if(item.advType == 1002){
            //未找到对应职位
            JSONArray suggest = (JSONArray) item.data;
            // Rendered as the prefix, then the highlighted suggestion words, then the suffix; each
            // word can be tapped.
            bindSuggestText((TextView) holder.itemView.findViewById(R.id.tv_text), "我们还为您找到了“", suggest, "”的相关职位");
        }
        else if(item.advType == 1003){
            //没有找到对应关键字的职位
            JSONObject object = (JSONObject) item.data;
            JSONArray suggestWords = object.optJSONArray("search_words");
            // This local keyword shadows the field and comes from the item's own data; it is
            // placed inside the apology text.
            String keyword = object.optString("keyword");
            bindSuggestText((TextView) holder.itemView.findViewById(R.id.tv_text),
                    "对不起，没有找到“"+keyword+"”的职位信息，我们找到了“", suggestWords, "”相关的职位信息");
        }
        else if(item.advType == 1005||item.advType == 1004){
            //显示顶部分割线
            holder.itemView.findViewById(R.id.view_topDivisionLine).setVisibility(View.VISIBLE);
            //调整图片大小
            ImageView imageView = (ImageView)holder.itemView.findViewById(R.id.iv_blueRecruitAdv);
            // The cast needs the image's parent in the banner layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            // Image ads of types 1004 and 1005 are set to 150dp high before the picture loads;
            // type 1000 uses the same layout without this step.
            params.height = CommonUtils.dp2px(150.0F);
            imageView.setLayoutParams(params);

            //加载图片
            loadBannerPicture(imageView, (JSONObject) item.data);
        }
    }

    @Override
    public void bindItemView(DefaultViewHolder holder, int status, int position) {
        PositionViewHolder holderView = (PositionViewHolder) holder;
        JSONObject object = items.get(position);
        // optInt returns 0 when rowNumber or positionLength is missing. With both at 0, rowNumber
        // equals positionLength, so the row is drawn as the last of its company with the company
        // block shown.
        int rowNumber = object.optInt("rowNumber");//排序号
        int positionLength = object.optInt("positionLength");//公司内职位总数
        String companyId = object.optString("company_id");//公司id
        String companyName = object.optString("company_name");//公司名称
        String spreadId = object.optString("spread_id");//推广id
        // Defaults to false, so a row without the flag never shows the more-positions entry.
        boolean isShowMore = object.optBoolean("isShowMore", false);//是否显示更多

        // Example: a company with three positions arrives as rows with rowNumber 1, 2 and 3 and
        // positionLength 3. Row 1 shows the top line and the first-item spacer. Rows 1 and 2 show
        // the line between positions, and only row 3 shows the company block. A row with
        // isShowMore true shows the company block, its bottom line and the more-positions entry,
        // and hides the line between positions.
        bindFooterState(position, rowNumber, positionLength, isShowMore, holderView);
        bindPositionItem(object, holderView);

        String jobFlag = object.optString("job_flag");
        String footFlag = object.optString("foot_flag");

        //埋点逻辑：数据中脚印标签
        ExposureStatisticsUtils.getInstance().addSourceData(position, footFlag);

        //根据是否投递过改变字体颜色
        boolean isApplied = JobFlagUtils.isRead(jobFlag);
        // The read or applied state here comes from job_flag through JobFlagUtils.isRead. Such
        // rows turn the name, salary and company grey; other rows use the normal name, salary and
        // company colours.
        holderView.positionNameView.setTextColor(ContextCompat.getColor(activity, isApplied?R.color.color_999999:R.color.color_333333));
        holderView.salaryView.setTextColor(ContextCompat.getColor(activity, isApplied?R.color.color_999999:R.color.color_ff5a00));
        holderView.companyNameView.setTextColor(ContextCompat.getColor(activity, !isApplied?R.color.color_222222:R.color.color_999999));
        // Listeners are set again on every bind, so the captured jobFlag, spreadId, companyId and
        // positionLength match the row now shown.
        holderView.positionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobListActivity)activity).onPositionClick(jobFlag, spreadId);
            }
        });
        holderView.morePositionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's current search parameters are extended with company_id and an
                // offset equal to positionLength; for example, positionLength 3 opens
                // MorePositionsActivity with offset "3".
                HashMap<String, String> datas = ((JobListActivity)activity).getSearchParams();
                datas.put("company_id", companyId);
                datas.put("offset", String.valueOf(positionLength));
                CommonUtils.startActivity(activity, MorePositionsActivity.class, datas);
            }
        });
        holderView.hideCompanyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //清空可能开启的item
                if(SwipeMenuLayout.getViewCache() != null){
                    // Any open swipe menu is closed before a dialog appears.
                    SwipeMenuLayout.getViewCache().smoothClose();
                }

                // No stored token means the user is not logged in: the prompt's confirm opens
                // LoginActivity and its cancel does nothing.
                if(TextUtils.isEmpty(AppPreferences.getTokens())){
                    //未登录
                    ConfirmDialog dialog = new ConfirmDialog(activity, "对不起，登录之后才能屏蔽", "去登录", "不用了");
                    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            LoginActivity.launch(activity);

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
                else {
                    // The dialog's result comes back through refreshShield, and shieldEnabled sets
                    // its starting shielded state.
                    ShieldPositionDialog shieldDialog = new ShieldPositionDialog(activity, jobFlag, object.optString("calling"), companyName,
                            status -> JobListActivityAdapter.this.refreshShield(status));
                    shieldDialog.setShielded(JobListActivityAdapter.this.shieldEnabled);
                    // The company option is offered only for recruit_type "-1" or "4".
                    shieldDialog.setShowCompanyOption(TextUtils.equals("-1", object.optString("recruit_type"))||TextUtils.equals("4", object.optString("recruit_type")));
                    shieldDialog.show();
                }
            }
        });
    }

    private void refreshShield(boolean status) {
        // refreshAfterShield gets false only when status is true and shieldEnabled is false; every
        // other combination passes true. The toast is shown in all cases.
        if(!status||this.shieldEnabled){
            ((JobListActivity)(this.activity)).refreshAfterShield(true);
        }
        else{
            ((JobListActivity)(this.activity)).refreshAfterShield(false);
        }
        ToastUtils.show("屏蔽成功");
    }

    @Override
    protected DefaultViewHolder createItemViewHolder(ViewGroup parent) {
        return new PositionViewHolder(inflater.inflate(R.layout.common_item_position_sideslip_list, parent, false));
    }

    @Override
    public int getDataCount() {
        // items is never null here, since it starts as an empty list and setData ignores null.
        return items.size();
    }

    /**
     * Receives the words tapped in suggestion texts and similar-position chips.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public interface ItemClickListener{
        void onKeywordClick(String keyword);
    }
}
