/*
 * The options are filled in two passes: the five fixed groups come from string arrays in onCreate,
 * and the industry group is appended last when get_callings answers. Each group reads and writes
 * one slot of picked, so the starting marks come from the caller's list and 确定 hands back the same
 * eight slots.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.widget.AutoLineFeedWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home 筛选: one choice in each of salary, work years, degree, company size and property (the
 * R.array.home_filter_* entries) and industry (get_callings, asked the way
 * CommonCodeMultiSelectActivity asks it). 确定 answers "selectedIndustryAndOtherData" with the
 * home's indices (0 salary "min,max", 3 workyear, 4 degree_id, 5 com_size, 6 property, 7
 * calling_ids; 1 and 2, the fast_reply codes, go back as they came), or an empty list, which
 * clears the filter, when nothing is chosen.
 */
public class HomePageOtherSelectActivity extends BaseActivity {

    /**
     * TITLES, INDICES and OPTIONS are read in parallel by position: section s shows TITLES[s],
     * takes its options from OPTIONS[s] and writes slot INDICES[s].
     */
    private static final String[] TITLES = {"薪资", "工作经验", "学历", "公司规模", "公司性质"};
    private static final int[] INDICES = {0, 3, 4, 5, 6};
    private static final int[] OPTIONS = {R.array.home_filter_salary, R.array.home_filter_workyear,
            R.array.home_filter_degree, R.array.home_filter_com_size, R.array.home_filter_property};

    /**
     * Eight slots, all empty at first. Slots the caller sent replace them in order, and any items
     * beyond eight are dropped.
     */
    private final ArrayList<String> picked = new ArrayList<>(Collections.nCopies(8, ""));
    private LinearLayout options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_select);
        initTitleBar();
        setTitleText("筛选");
        setRightText("确定");
        options = findView(R.id.ll_options);
        ArrayList<String> given = getIntent().getStringArrayListExtra("selectedIndustryAndOtherData");
        for (int i = 0; given != null && i < Math.min(given.size(), picked.size()); i++) {
            picked.set(i, given.get(i));
        }
        for (int s = 0; s < TITLES.length; s++) {
            List<String[]> entries = new ArrayList<>();
            for (String entry : getResources().getStringArray(OPTIONS[s])) {
                // Each entry must contain a comma. The text after the last comma is the label and
                // the text before it is the value, so a value may itself contain commas:
                // "3000,5000,3k-5k" gives value "3000,5000" and label "3k-5k".
                int comma = entry.lastIndexOf(',');
                entries.add(new String[]{entry.substring(0, comma), entry.substring(comma + 1)});
            }
            addSection(TITLES[s], INDICES[s], entries);
        }
        NetWorkRequest.request(this, "get_callings&parentcode=", null, response -> {
            try {
                JSONArray data = new JSONObject(response).optJSONArray("data");
                List<String[]> entries = new ArrayList<>();
                // 不限 has the empty value, so it is marked when slot 7 is empty, and choosing it
                // clears the slot.
                entries.add(new String[]{"", "不限"});
                for (int i = 0; data != null && i < data.length(); i++) {
                    entries.add(new String[]{data.optJSONObject(i).optString("code"), data.optJSONObject(i).optString("name")});
                }
                // If there is no data array, or the answer fails to parse, no industry group is
                // shown and slot 7 keeps what the caller sent.
                if (data != null) {
                    addSection("行业", 7, entries);
                }
            } catch (JSONException e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        });
    }

    private void addSection(String title, int index, List<String[]> entries) {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        AutoLineFeedWidget group = new AutoLineFeedWidget(this);
        for (String[] entry : entries) {
            TextView option = (TextView) getLayoutInflater().inflate(R.layout.item_popup_option, group, false);
            option.setText(entry[1]);
            // An option is marked only when its value equals the slot exactly.
            option.setSelected(entry[0].equals(picked.get(index)));
            option.setOnClickListener(v -> {
                picked.set(index, entry[0]);
                // Only this group's children are touched, so the other sections keep their marks.
                for (int i = 0; i < group.getChildCount(); i++) {
                    group.getChildAt(i).setSelected(group.getChildAt(i) == v);
                }
            });
            group.addView(option);
        }
        options.addView(titleView);
        options.addView(group);
    }

    @Override
    public void onRightClick() {
        boolean chosen = false;
        // Slots 1 and 2 count too, so codes the caller passed there are enough to make the full
        // list come back.
        for (String value : picked) {
            chosen |= !TextUtils.isEmpty(value);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedIndustryAndOtherData",
                chosen ? picked : new ArrayList<>()));
        finish();
    }
}
