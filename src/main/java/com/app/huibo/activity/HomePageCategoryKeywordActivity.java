/*
 * Keyword picker that slides up from the bottom and lets the user choose up to five keywords per
 * job category. Launch extras supply the category tabs (a JSON array of name/code) and any earlier
 * selection (a map from code to a JSON-array string). selectedKeywords holds the chosen texts per
 * code, selectedViews holds the label views drawn as selected, and countViews holds each tab's
 * badge. refreshConditionLabels draws the tabs, loadKeywords fetches the tag groups for
 * currentCode, and buildCategoryRows with addKeywordLabels renders them and restores earlier
 * choices. Confirm returns the map in the same format through setResult.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的分类的一个操作
 */

public class HomePageCategoryKeywordActivity extends BaseActivity {

    private HorizontalScrollView tabScroll;
    private ScrollView contentScroll;
    private LinearLayout categoryLayout, conditionLayout;
    private LinearLayout bottomArea;
    private View categoryDivider, bottomDivider;
    private LayoutInflater inflater;

    /**
     * Badge view per category code. It is rebuilt with the tabs in refreshConditionLabels and
     * updated on each keyword click.
     */
    HashMap<String, TextView> countViews = new HashMap<>();
    /**
     * Category code → chosen keyword texts. submitSelection builds the result only from this map.
     */
    private HashMap<String, List<String>> selectedKeywords = new HashMap<>();
    /**
     * Category code → label views currently styled as selected, kept so clearSelection can restyle
     * them. It is emptied whenever keyword rows are rebuilt.
     */
    private HashMap<String, List<TextView>> selectedViews = new HashMap<>();
    private int itemSpacing = CommonUtils.dp2px(12);
    private int labelWidth = 0;

    /**
     * Category whose keywords are shown; it starts as the first category's code.
     */
    private String currentCode = "";
    private JSONArray categories = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_category_keyword);

        // Slide-up entry animation, reversed in the finish override.
        overridePendingTransition(R.anim.anim_translation_y_bottom_top, R.anim.anim_alpha_from_1_to_0);

        initViews();
        readArguments();
    }

    private void initViews() {
        setBackgroundColor(R.color.white);
        initStatusBar();
        initTitleBar();
        setTitleText("关键词");

        setTitleBarBackground(R.color.white);

        inflater = LayoutInflater.from(this);
        categoryLayout = (LinearLayout) findView(R.id.ll_items);
        tabScroll = (HorizontalScrollView) findView(R.id.hsv_positionCategory);
        contentScroll = (ScrollView) findView(R.id.scrollview);
        bottomArea = (LinearLayout) findView(R.id.ll_bottomButtonArea);
        conditionLayout = (LinearLayout) findView(R.id.ll_addSelectedPosition);
        categoryDivider = findView(R.id.view_CategoryDivisionLine);
        bottomDivider = findView(R.id.view_bottomDivisionLine);

        findClickableView(R.id.btn_clear,true);
        findClickableView(R.id.btn_ok, true);

        if (getRightImage() != null) {
            getRightImage().setImageResource(R.mipmap.screen_close_icon);
        }

        // Three labels per row: screen width minus two 12dp gaps and 20dp padding on each side,
        // divided by 3. For example, if dp2px gives 36 and 60 px on a 1080 px screen, the width is
        // (1080 − 72 − 120) / 3 = 296 px.
        labelWidth = (CommonUtils.screenWidth(this) - itemSpacing * 2 - CommonUtils.dp2px(20) * 2) / 3;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    ////  读取数据和渲染数据

    private void readArguments() {
        // Same key and format that submitSelection returns. Each value is a JSON-array string; a
        // value that fails to parse is logged and that code is skipped.
        HashMap<String, String> selectedOption = (HashMap<String, String>) getIntent().getSerializableExtra("selectedPositionCategoryKeywordData");
        if (selectedOption != null && selectedOption.size()>0) {
            for (String key:selectedOption.keySet()) {
                String values = selectedOption.get(key);
                if (!TextUtils.isEmpty(values)) {
                    try {
                        JSONArray categoryKeyword = new JSONArray(values);

                        List<String> keywordList = new ArrayList<>();
                        for (int i = 0; i < categoryKeyword.length(); i++) {
                            keywordList.add(categoryKeyword.optString(i));
                        }

                        selectedKeywords.put(key, keywordList);
                    } catch (Exception e) {
                        LogUtils.log(e.getLocalizedMessage());
                    }
                }
            }
        }

        try {
            // Tab list; the first entry's code becomes currentCode.
            String selectPositionCategory = getIntent().getStringExtra("selectedPositionCategoryData");
            if (!TextUtils.isEmpty(selectPositionCategory)) {
                this.categories = new JSONArray(selectPositionCategory);

                if (this.categories.length() > 0) {
                    this.currentCode = this.categories.optJSONObject(0).optString("code");
                }
            }
        } catch (Exception exception) {
            LogUtils.log(exception.getLocalizedMessage());
        }

        // Tabs are drawn before the fetch, so currentCode is settled by the time loadKeywords
        // sends it.
        refreshConditionLabels();
        loadKeywords();
    }

    /**
     * Shows the loading state and requests the tag groups for currentCode only.
     */
    private void loadKeywords() {
        setPageStateWithMessage(1, "加载中...");

        HashMap<String, String> params = new HashMap<>();
        params.put("jobsort_ids", this.currentCode);

        NetWorkRequest.request(this, "get_jobsort_station_tag", params, result -> {
            handleCategoryResponse(result);
        });
    }

    /**
     * Uses the first element of "data" and its station_category array. Any parsing problem,
     * including missing fields, falls into the catch and shows the generic failure message.
     */
    private void handleCategoryResponse(String result) {

        try {
            JSONObject resultObject = new JSONObject(result);
            if (resultObject.getBoolean("success")) {
                JSONArray responseData = resultObject.optJSONArray("data");
                JSONArray categoryData = responseData.optJSONObject(0).optJSONArray("station_category");

                this.buildCategoryRows(categoryData);

                setPageState(2);
            } else {
                setPageStateWithMessage(3, resultObject.getString("msg"));
            }
        }catch (Exception e){
            setPageStateWithMessage(3, "对不起，没找到您要的信息！");
            e.printStackTrace();
        }
    }

    /**
     * The old label views are discarded, so selectedViews is cleared too. Labels for the new rows
     * are re-marked from selectedKeywords in restoreSelection.
     */
    private void buildCategoryRows(JSONArray categoryData) {

        categoryLayout.removeAllViews();
        selectedViews.clear();

        for (int i = 0; i < categoryData.length(); i++) {
            JSONObject categoryObject = categoryData.optJSONObject(i);
            View categoryItem = inflater.inflate(R.layout.pop_search_company_industry_item, categoryLayout, false);
            TextView categoryTitle = categoryItem.findViewById(R.id.tv_itemName);
            AutoLineFeedWidget categoryKeyword = categoryItem.findViewById(R.id.al_content);

            categoryKeyword.setSpacing(12, 12);
            categoryTitle.setText(categoryObject.optString("station_category_name"));
            addKeywordLabels(categoryKeyword, categoryObject.optJSONArray("station_category_tag"));

            //添加到主线
            categoryLayout.addView(categoryItem);
        }
    }

    /**
     * Adds one fixed-width label per keyword. Each label starts in the default style and is then
     * re-marked if its text is already chosen for currentCode.
     */
    private void addKeywordLabels(AutoLineFeedWidget target, JSONArray categoryKeyword) {

        try {
            if (inflater == null || categoryKeyword == null) { return; }
            target.removeAllViews();

            for (int i = 0; i < categoryKeyword.length(); i++) {
                View labelView = inflater.inflate(R.layout.dialog_search_list_more_condition_lable, target, false);
                TextView label = labelView.findViewById(R.id.tv_lable);
                label.setPadding(0, CommonUtils.dp2px(8), 0, CommonUtils.dp2px(8));

                //设置宽度
                ViewGroup.LayoutParams params = label.getLayoutParams();
                params.width = labelWidth;
                label.setLayoutParams(params);

                //设置label的样式
                String label_text = categoryKeyword.optString(i);
                label.setText(label_text);
                label.setBackgroundResource(R.drawable.common_label_default_style);
                label.setPadding(CommonUtils.dp2px(8), CommonUtils.dp2px(8), CommonUtils.dp2px(8), CommonUtils.dp2px(8));
                //默认的样式渲染
                setLabelStyle(label, false);
                //恢复都选择
                restoreSelection(label_text, label);

                final TextView labelTemp = label;
                final String keywordTemp = label_text;
                //设置点击事件
                labelView.setOnClickListener(v -> {
                    onKeywordClicked(labelTemp, keywordTemp, v);
                });

                target.addView(labelView);
            }
        }catch (Exception e){
            e.getLocalizedMessage();
        }
    }

    /**
     * If currentCode has no list yet, an empty one is created and nothing is marked; later labels
     * in the same pass then find that list. A label is marked only when its exact text is in the
     * list.
     */
    private void restoreSelection(String label_text, TextView labelTemp) {
        List<String> currentKeywords = selectedKeywords.get(currentCode);
        if (currentKeywords == null) {
            currentKeywords = new ArrayList<>();
            selectedKeywords.put(currentCode, currentKeywords);
            return;
        }

        if (currentKeywords != null && currentKeywords.contains(label_text)) {
            updateSelection(labelTemp, true, currentCode);
        }
    }

    /**
     * The label's tag ("1" when selected) decides whether this click adds or removes. With five
     * already chosen, only removal is allowed. The tab's badge is then updated and hidden at zero.
     * If currentCode still has no list, the click only creates an empty one.
     */
    private void onKeywordClicked(TextView labelTemp, String label_text, View v) {

        List<String> currentKeywords = selectedKeywords.get(currentCode);
        if (currentKeywords == null) {
            currentKeywords = new ArrayList<>();
            selectedKeywords.put(currentCode, currentKeywords);
            //直接返回
            return;
        }

        boolean isSelected = TextUtils.equals("1", CommonUtils.getViewTag(labelTemp));
        if (currentKeywords.size() == 5 && !isSelected) {
            ToastUtils.show("最多选择5个");
            return;
        }

        if (isSelected) {
            //取消点击
            currentKeywords.remove(label_text);
            updateSelection(labelTemp, false, this.currentCode);
        }
        else {
            currentKeywords.add(label_text);
            updateSelection(labelTemp, true, this.currentCode);
        }

        TextView countLabel = countViews.get(this.currentCode);
        if (countLabel != null) {
            countLabel.setText(String.valueOf(currentKeywords.size()));
            countLabel.setVisibility(currentKeywords.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The tag written here is the selection flag that onKeywordClicked reads back.
     */
    private void setLabelStyle(TextView label, boolean isSelected) {
        if (label == null) {
            return;
        }

        String isSelectedValue = isSelected ? "1" : "0";
        Drawable backgroundDrawable = isSelected ?
                getResources().getDrawable(R.drawable.common_label_selected_style) :
                getResources().getDrawable(R.drawable.common_label_default_style);

        label.setTag(isSelectedValue);
        label.setTextColor(ContextCompat.getColor(this, isSelected ? R.color.base_color : R.color.color_333333));
        label.setBackground(backgroundDrawable);
    }

    /**
     * Restyles the label and keeps selectedViews for this code in step: added when selected,
     * removed otherwise.
     */
    private void updateSelection(TextView labelTemp, boolean isSelected, String code) {

        setLabelStyle(labelTemp, isSelected);

        List<TextView> selectedViewList = selectedViews.get(code);
        if (selectedViewList == null) {
            selectedViewList = new ArrayList<>();
            selectedViews.put(code, selectedViewList);
        }

        if (isSelected) {
            selectedViewList.add(labelTemp);
        }
        else {
            selectedViewList.remove(labelTemp);
        }
    }

    /**
     * Tapping the current tab does nothing. Any other tab redraws the tabs and fetches that
     * category's keywords, while earlier choices stay in selectedKeywords.
     */
    private void onCategorySelected(String code, View targetView) {

        if (TextUtils.equals(code, currentCode)) {
            return;
        }

        this.currentCode = code;
        refreshConditionLabels();
        loadKeywords();
    }

    /**
     * Callers pass !selected, so the current tab gets 18sp base_color and the others 15sp
     * color_666666.
     */
    private void setCategoryTextStyle(TextView nameText, boolean selected) {
        nameText.setTextSize(selected ? 15.f : 18.f);
        nameText.setTextColor(ContextCompat.getColor(this, selected ? R.color.color_666666 : R.color.base_color));
    }

    /**
     * The badge's layout params must be RelativeLayout params. The badge sits 6dp to the right,
     * with a top margin of 4dp on the current tab and 1dp otherwise.
     */
    private void setCountMargin(TextView countLabel, int topDp) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countLabel.getLayoutParams();
        params.setMargins(CommonUtils.dp2px(6), CommonUtils.dp2px(topDp), 0, 0);
        countLabel.setLayoutParams(params);
    }

    /**
     * Rebuilds the tab strip and hides it with its divider when there are no categories. Each tab
     * shows a marker when it is current and a badge only when its saved count is above zero.
     */
    private void refreshConditionLabels() {

        conditionLayout.removeAllViews();
        if (this.categories == null || this.categories.length() <= 0) {
            tabScroll.setVisibility(View.GONE);
            categoryDivider.setVisibility(View.GONE);
            return;
        }

        // The old badge views are removed with the tabs, so their map entries are dropped before
        // the new ones are added.
        countViews.clear();//条件改了，他们不在渲染

        for (int i = 0; i < this.categories.length(); i++) {

            JSONObject category = this.categories.optJSONObject(i);
            View categoryItemView = inflater.inflate(R.layout.item_position_category_keyword_condition_label, this.conditionLayout, false);
            TextView nameLabel = categoryItemView.findViewById(R.id.tv_label);
            TextView countLabel = categoryItemView.findViewById(R.id.tv_selectedNumber);
            View selectionView = categoryItemView.findViewById(R.id.view_piece);

            String name = category.optString("name");
            String code = category.optString("code");

            nameLabel.setText(name);

            if (TextUtils.isEmpty(this.currentCode) && i == 0) {
                this.currentCode = code;
            }

            countLabel.setVisibility(View.GONE);
            //设置点中的选中
            boolean selected = TextUtils.equals(code, currentCode);
            selectionView.setVisibility(selected ? View.VISIBLE : View.GONE);
            setCategoryTextStyle(nameLabel, !selected);

            if (selectedKeywords.get(code) != null) {
                int count = selectedKeywords.get(code).size();
                countLabel.setText(String.valueOf(count));
                if (count > 0) {
                    countLabel.setVisibility(View.VISIBLE);
                }
            }

            setCountMargin(countLabel, selected ? 4 : 1);

            countViews.put(code, countLabel);
            // Each tab's listener captures its own code.
            categoryItemView.setOnClickListener(v -> onCategorySelected(code, v));

            conditionLayout.addView(categoryItemView);
        }

        tabScroll.setVisibility(this.conditionLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        categoryDivider.setVisibility(this.conditionLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Restores the default style on every selected label and empties the lists, keeping their
     * keys. Confirming right after clearing therefore returns an empty map.
     */
    private void clearSelection() {
        //删除坐选中的选项
        for (String key:selectedViews.keySet()) {
            List<TextView> labels = selectedViews.get(key);
            for (TextView label:labels) {
                setLabelStyle(label, false);
            }

            labels.clear();
        }

        //情况选中的状态
        for (String key:selectedKeywords.keySet()) {
            selectedKeywords.get(key).clear();
        }

        for (String key : countViews.keySet()) {
            countViews.get(key).setText("");
            countViews.get(key).setVisibility(View.GONE);
        }
    }

    /**
     * Builds code → JSON-array string for categories that have at least one keyword, for example
     * ["a","b"] becomes the string ["a","b"]. Empty categories are left out.
     */
    private void submitSelection() {
        HashMap<String, String> selectedKeywordData = new HashMap<>();
        for (String key:selectedKeywords.keySet()) {

            List<String> keywords = selectedKeywords.get(key);
            if (keywords != null && keywords.size() > 0) {

                JSONArray keywordData = new JSONArray();
                for (int i = 0; i < keywords.size(); i++) {
                    keywordData.put(keywords.get(i));
                }

                selectedKeywordData.put(key, keywordData.toString());
            }
        }

        Intent intent = new Intent();
        intent.putExtra("selectedPositionCategoryKeywordData", selectedKeywordData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    ////  事件

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onReload() {
        super.onReload();
        loadKeywords();
    }

    @Override
    public void setPageStateWithMessage(int mode, String msg) {
        super.setPageStateWithMessage(mode, msg);

        contentScroll.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        bottomDivider.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        bottomArea.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_from_0_to_1, R.anim.anim_translation_y_top_bottom);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_clear:
                clearSelection();
                break;
            case R.id.btn_ok:
                submitSelection();
                break;
        }
    }
}
