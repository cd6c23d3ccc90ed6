/*
 * Shows an HR account's profile: the account id comes from the launching intent, and the
 * "hr_center" endpoint is requested page by page to fill a collapsing header and a job list.
 * handleHrResponse handles every request's result. On page 1 it stores the server "time" in
 * updateFlag, binds the header only the first time (guarded by companyData) and clears the shared
 * jobs list; later pages append to that list. First load, pull-to-refresh and tip selection all
 * call requestHrCenter and differ only in how they set pageNo and positionCode first. Scrolling
 * the app bar cross-fades the toolbar title against the header views.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.CompanyPositionAdapter;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.ParamChecker;
import com.app.huibo.widget.XRecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gyf.barlibrary.ImmersionBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HRInfoPageActivity extends BaseActivity {

    /**
     * Read from the intent extra and sent as account_id on every request.
     */
    private String accountId;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView titleText;//title
    private TextView nameText, stateText, positionText, failText;
    private ImageView photoView;
    private LinearLayout labelLayout;
    private XRecyclerView jobList;
    private CompanyPositionAdapter positionAdapter;

    /**
     * Filled from account_info.company_flag in bindCompanyInfo; while it is empty, tapping the
     * position text opens nothing.
     */
    private String companyFlag = "";
    /**
     * Jobs collected across pages. It is cleared only when a page-1 response arrives, and after
     * each successful response the whole list is handed to the adapter.
     */
    private List<JSONObject> jobs = new ArrayList<>();
    /**
     * Holds the first successful page-1 data. Once set, later page-1 responses, such as after
     * choosing a tip, leave the header and background as they are.
     */
    private JSONObject companyData = null;
    /**
     * Tip code chosen in the adapter and sent as "code"; it stays empty until a tip is selected.
     */
    private String positionCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrinfo_page);

        readIntentExtras();
        initViews();
        loadFirstPage();
    }

    /**
     * Resets pageNo to 1 before the request, so handleHrResponse treats the result as a fresh
     * first page.
     */
    private void loadFirstPage() {
        pageNo = 1;
        setPageState(1);
        requestHrCenter();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra key must match the one callers put. ParamChecker receives the value
            // together with the message to use when the id is missing.
            accountId = intent.getStringExtra("key_company_account_id");
            ParamChecker.check(this,accountId,"请传入公司id，accountId");
        }
    }

    private void initViews() {
        // Transparent status bar with light icons; the toolbar is registered as the title bar so
        // the header background can extend under the status bar.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(false);
        immersionBar.statusBarDarkFont(false);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarColor(R.color.transparent);
        immersionBar.init();

        initTitleBar();
        initStatusBar();
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);

        // The toolbar's own title is blanked so that only tv_title shows the name, which fades in
        // as the header collapses.
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            onBackClick();
        });
        this.titleText = findViewById(R.id.tv_title);
        nameText = findViewById(R.id.tv_hrName);
        stateText = findViewById(R.id.tv_hrState);
        positionText = findViewById(R.id.tv_hrPosition);
        photoView = findViewById(R.id.iv_hrPhoto);
        labelLayout = findViewById(R.id.ll_jobLabel);
        failText = findViewById(R.id.tv_LoadingFail);

        jobList = findViewById(R.id.rv_hrJobList);
        jobList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the header's label layout; the tip list arrives later through
        // setTipList in bindCompanyInfo.
        this.positionAdapter = new CompanyPositionAdapter(this, labelLayout);
        jobList.setAdapter(this.positionAdapter);
        jobList.setUpPullRefreshListener(() -> this.loadNextPage());

        // Choosing a tip restarts at page 1 with that code as the filter.
        this.positionAdapter.setOnTipSelectedListener((code)->{
            this.onPositionSelected(code);
        });

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, i) -> {
            onOffsetChanged(appBarLayout1, i);
        });

        positionText.setOnClickListener((v) -> openCompanyDetail(v));
    }

    private void onBackClick(View v) {
        this.onBackPressed();
    }

    /**
     * pageNo is incremented before the request, and handleHrResponse appends because pageNo is now
     * above 1.
     */
    private void loadNextPage() {
        pageNo += 1;
        this.requestHrCenter();
    }

    /**
     * With pageNo back at 1, the response clears jobs; companyData is already set, so the header
     * stays bound.
     */
    private void onPositionSelected(String code) {
        pageNo = 1;
        this.positionCode = code;
        this.requestHrCenter();
    }

    /**
     * The offset is 0 when the bar is expanded and -totalScroll when it is collapsed. alpha =
     * |2·offset/total|, so the title is fully opaque at half the range. For example, with total
     * 400 and offset -100, alpha is 0.5 and the header views get 1.2 − 0.5 = 0.7; at offset -240
     * they reach 0.
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int scrollY) {

        int totalScroll = appBarLayout.getTotalScrollRange();
        float alpha = Math.abs(scrollY * 2.f / totalScroll);

        titleText.setAlpha(alpha);
        nameText.setAlpha(1.2f - alpha);
        photoView.setAlpha(1.2f - alpha);
        positionText.setAlpha(1.2f - alpha);
        stateText.setAlpha(1.2f - alpha);
    }

    /**
     * Opens the company page for the HR's company_flag with from_school "0" and an empty sid.
     */
    private void openCompanyDetail(View v) {
        if (!TextUtils.isEmpty(this.companyFlag)) {
            HashMap<String, String> values = new HashMap<>();
            values.put("company_flag", this.companyFlag);
            values.put("from_school", "0");
            values.put("sid", "");

            CommonUtils.startActivity(this, CompanyDetailActivity.class, values);
        }
    }

    @Override
    public void setPageStateWithMessage(int mode, String msg) {
        if (mode == 3 && TextUtils.equals(msg, "暂无信息！")) {
            super.setPageStateWithMessage(mode, "暂无在招职位");
            failText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_no_data, 0, 0);
        }
        else {
            failText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.company_load_failed, 0, 0);
            super.setPageStateWithMessage(mode, msg);
        }
    }

    /**
     * Parses one hr_center reply. On success, page 1 stores the time flag, binds the header once
     * and resets jobs; every page then appends its job_list and refreshes the adapter. The page
     * state depends on the total collected jobs, not on this page alone, so an empty later page
     * keeps the list visible.
     */
    private void handleHrResponse(String result) {

        try {
            JSONObject resultObject = new JSONObject(result);
            boolean success = resultObject.optBoolean("success");
            JSONObject dataObject = null;
            int count = 0;

            if (success) {
                dataObject = resultObject.optJSONObject("data");

                if (pageNo <= 1) {
                    updateFlag = resultObject.optString("time");

                    if (this.companyData == null) {
                        this.companyData = dataObject;
                        this.loadBackground(dataObject);
                        this.bindCompanyInfo(dataObject);
                    }
                    jobs.clear();
                }

                // count is the number of jobs in this page only.
                JSONArray jobArray = dataObject.optJSONArray("job_list");
                count = jobArray.length();
                for (int i=0; i< jobArray.length(); i++) {
                    jobs.add(jobArray.optJSONObject(i));
                }

                this.positionAdapter.setJobList(jobs);
            }

            // The list is told whether the request succeeded and whether this page returned any
            // jobs.
            jobList.finishLoad(success, count>0);

            if (jobs.size() > 0) {
                setPageState(2);
            } else {
                // If the reply has no "msg", getString throws and the catch below shows the
                // generic message.
                setPageStateWithMessage(3, success ? "暂无信息！" : resultObject.getString("msg"));
            }
        }catch (JSONException exception) {
            setPageStateWithMessage(3, "对不起，没找到您要的信息！");
            LogUtils.log(exception.getLocalizedMessage());
        }
    }

    /**
     * pageSize and updateFlag belong to the base activity. updateflag sends back the server time
     * stored from the last page-1 response.
     */
    private void requestHrCenter() {
        Map<String, String> params = new HashMap<>();
        params.put("account_id", accountId);
        params.put("code", positionCode);
        params.put("page_pageno", pageNo + "");
        params.put("page_pagesize", pageSize + "");

        //服务器时间
        params.put("updateflag", updateFlag);

        NetWorkRequest.request(this, "hr_center", params, (result) -> {
            handleHrResponse(result);
        });
    }

    /**
     * Loads bg_img into the app bar background through a listener-only request. If loading fails,
     * the bar uses company_detail_bg_color instead. Returning false lets Glide continue its normal
     * handling.
     */
    private void loadBackground(JSONObject data) {
        RequestBuilder<Drawable> req = Glide.with(this).load(data.optString("bg_img"));
        req.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                appBarLayout.setBackgroundColor(ContextCompat.getColor(HRInfoPageActivity.this, R.color.company_detail_bg_color));
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                appBarLayout.setBackground(resource);
                return false;
            }
        });
        req.submit();
    }

    /**
     * Fills the header from account_info: the user name goes to both the header and the toolbar
     * title, and the position line reads "company · station", or only the company name when
     * station is empty. The state line is hidden when active_time is empty, and tip_list goes to
     * the adapter.
     */
    private void bindCompanyInfo(JSONObject data) {
        JSONObject accountInfo = data.optJSONObject("account_info");
        JSONArray tags = data.optJSONArray("tip_list");

        companyFlag = accountInfo.optString("company_flag");
        String userName = accountInfo.optString("user_name");
        String active = accountInfo.optString("active_time");

        nameText.setText(userName);
        titleText.setText(userName);

        String station = accountInfo.optString("station");
        if (!TextUtils.isEmpty(station)) {
            this.positionText.setText(MessageFormat.format("{0} · {1}", accountInfo.optString("company_name"), station));
        }
        else {
            this.positionText.setText(accountInfo.optString("company_name"));
        }

        //设置头像
        ImageLoader.getInstance().loadCircleImage(this, accountInfo.optString("head_photo"), this.photoView, R.mipmap.chat_user_default);

        stateText.setVisibility(TextUtils.isEmpty(active) ? View.GONE : View.VISIBLE);
        stateText.setText(active);

        positionAdapter.setTipList(tags);
    }
}
