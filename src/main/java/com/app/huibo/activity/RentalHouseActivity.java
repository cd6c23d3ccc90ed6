/*
 * Shows a paged list of rental houses that can be narrowed by area, price, type and extra filters,
 * plus a banner reflecting the user's real-name verification status. onCreate builds the views and
 * fires the first request. Each header click opens one of three lazily created popups, and a
 * popup's selection is written into requestParams or a header view's tag before onReload restarts
 * at page one. requestRentalList merges the paging fields and those tags into the same persistent
 * requestParams map, then appends the response rows to rentalList and hands them to the adapter.
 * updateConditionStyles is the single place that recolors the headers and dismisses popups;
 * passing an empty string closes them all.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.RentalHouseAdapter;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.widget.SListView;
import com.app.huibo.widget.RentalMorePopupWindow;
import com.app.huibo.widget.FilterPopupWindow;
import com.app.huibo.widget.ConditionPopupWindow;
import com.app.huibo.widget.AreaPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房屋租赁
 */
public class RentalHouseActivity extends BaseActivity {

    /**
     * Appended to the notice when the verification status is "2"; with the empty default the
     * notice ends right after the colon. Being static, one value is shared by every instance.
     */
    public static String rejectReason = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private SListView listView;
    private RentalHouseAdapter adapter;
    private TextView addressView;
    private TextView priceView;
    private TextView modeView;
    private TextView sourceView;
    private RelativeLayout identificationLayout; //实名认证
    private TextView identificationNotice; //实名认证通知
    private TextView identificationButton; //实名认证按钮"去认证"/"重新认证"
    private TextView selectedConditionView;

    private View anchorView;//筛选弹窗的锚点

    /**
     * Each popup stays null until its header is first clicked and is then reused, which is why
     * every isShowing check is guarded by a null test.
     */
    private AreaPopupWindow addressPopup = null;
    private ConditionPopupWindow priceOrModePopup = null;
    private FilterPopupWindow filterPopup = null;

    /**
     * Accumulates every loaded page and is cleared only when a first-page response succeeds; the
     * same list is handed to the adapter after each response.
     */
    private List<JSONObject> rentalList = new ArrayList<>();

    /**
     * Last area selection returned by AreaPopupWindow; element 3 is sent as area_id, and the whole
     * list is passed back to restore the selection when the popup reopens.
     */
    private List<String> areaList = new ArrayList<>();  //地址
    /**
     * Kept across requests, so area_id, sex, agent_type and other_require stay in force until a
     * popup overwrites them, while the paging, rent_type, fee_id and type_id keys are rewritten on
     * every request.
     */
    private HashMap<String, String> requestParams = new HashMap<>();  //请求参数

    /**
     * Header that last opened the shared price/type popup, so a second click on the same header
     * closes it; reset to "" whenever updateConditionStyles dismisses that popup.
     */
    private String currentCondition = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_house);
        // Must run before the request, because the response callback uses listView,
        // swipeRefreshLayout and adapter.
        initViews();
        requestRentalList();
    }

    /**
     * 更新实名认证状态
     */
    private void refreshIdentificationState() {
        String sourceStatus = AppPreferences.getRentalSourceStatus();// 实名认证状态 0 认证中 1 已通过 2 已拒绝 -1 未认证
        identificationLayout.setVisibility(View.VISIBLE);
        identificationButton.setVisibility(View.VISIBLE);
        // While not approved, the online-display flag is forced back to "0", so the toast in case
        // "1" fires exactly once, when approval later arrives.
        if (!"1".equals(sourceStatus) && "1".equals(AppPreferences.getShowHouseSource())) {// 发布的房源在线展示
            AppPreferences.setShowHouseSource("0");
        }
        switch (sourceStatus) {
            case "0":
                identificationNotice.setText("实名认证中，请耐心等候");
                identificationButton.setVisibility(View.GONE);
                break;
            // Approved hides the banner; the notice and button texts set here are not visible. The
            // toast only shows on the flag moving from "0" to "1", after which it is set to "1" to
            // avoid repeating.
            case "1":
                identificationLayout.setVisibility(View.GONE);
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identificationButton.setText("去认证");
                if (AppPreferences.getShowHouseSource().equals("0")) {
                    showToast("实名认证已通过，您的房源已对外展示");
                    AppPreferences.setShowHouseSource("1");
                }
                break;
            case "2":
                identificationButton.setText("重新认证");
                identificationNotice.setText("实名认证已拒绝：" + rejectReason);
                break;
            case "-1":
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identificationButton.setText("去认证");
                break;
            // Any status outside the four known codes is shown the same way as "-1".
            default:
                identificationNotice.setText("未进行实名认证，发布房源将不会对外展示");
                identificationButton.setText("去认证");
                break;
        }
    }

    /**
     * Three paths: the first click creates, shows and wires the popup; a click while it is showing
     * closes it; otherwise it reopens with the previous selection restored from areaList.
     */
    private void showAddressPopup(String condition) {
        if (addressPopup == null) {
            String city = AppPreferences.getHistoryLocationCityCode();
            String file = "zufang_chongqing_area";//默认重庆地址
            // The city code prefix picks the area data file: for example a code of "1501" starts
            // with "15" and loads the Chengdu file, while "03…" or any other prefix keeps the
            // Chongqing default.
            if (city.startsWith("03")) {
                file = "zufang_chongqing_area";
            } else if (city.startsWith("15")) {
                file = "zufang_chengdu_area";
            }
            addressPopup = new AreaPopupWindow(this, file, areaList, "");
            addressPopup.showAsDropDown(anchorView);
            // Passing the address condition keeps this popup open but dismisses the filter and
            // price/type popups.
            updateConditionStyles(condition);
            addressPopup.setOnAreaSelectedListener(new AreaPopupWindow.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(List<String> list) {
                    // A null list means nothing was chosen, so only the header styling is reset. A
                    // non-null list must hold at least four entries for get(3).
                    if (null != list) {
                        areaList = list;
                        requestParams.put("area_id", list.get(3));
                        // The tag is what updateConditionStyles reads to keep the address header
                        // highlighted after the popup closes.
                        addressView.setTag(list.get(3));
                        onReload();
                    }
                    updateConditionStyles("");
                }
            });
        } else if (addressPopup.isShowing()) {
            updateConditionStyles("");
        } else {
            updateConditionStyles(condition);
            addressPopup.showAsDropDown(anchorView);
            addressPopup.setSelectedArea(areaList);
        }
    }

    /**
     * Same create / close-if-showing / reopen pattern as the address popup. On reopening, the
     * current sex, agent_type and other_require values are read back from requestParams.
     */
    private void showFilterPopup(String condition) {
        if (filterPopup == null) {
            filterPopup = new FilterPopupWindow(this);
            filterPopup.showAsDropDown(anchorView);
            updateConditionStyles(condition);
            filterPopup.setOnFilterSelectedListener(new FilterPopupWindow.OnFilterSelectedListener() {
                @Override
                public void onFilterSelected(String sex, String agentType, String limit) {
                    // All three filter values go straight into requestParams, so they persist into
                    // every later page and reload.
                    requestParams.put("sex", sex);
                    requestParams.put("agent_type", agentType);
                    requestParams.put("other_require", limit);
                    onReload();
                    updateConditionStyles("");
                }
            });
        } else if (filterPopup.isShowing()) {
            updateConditionStyles("");
        } else {
            updateConditionStyles(condition);
            filterPopup.showAsDropDown(anchorView);
            filterPopup.setSelection(CommonUtils.getMapValue(requestParams, "sex"),
                    CommonUtils.getMapValue(requestParams, "agent_type"),
                    CommonUtils.getMapValue(requestParams, "other_require"));
        }
    }

    /**
     * One popup serves both the price and the type header. selectConditionView runs first so
     * selectedConditionView points at the clicked header, whose tag holds that header's current
     * choice.
     */
    private void showPriceOrModePopup(String condition) {
        selectConditionView(condition);
        if (priceOrModePopup == null) {
            priceOrModePopup = new ConditionPopupWindow(this, condition, CommonUtils.getViewTag(selectedConditionView));
            priceOrModePopup.showAsDropDown(anchorView);
            updateConditionStyles(condition);
            priceOrModePopup.setOnConditionSelectedListener(new ConditionPopupWindow.OnConditionSelectedListener() {
                @Override
                public void onConditionSelected(String targetId, String value) {
                    // The chosen id is kept only as the header's tag; requestRentalList reads the
                    // price tag as fee_id and the type tag as type_id. For example, choosing a
                    // price whose id is "3" sends fee_id "3" on the reload.
                    selectedConditionView.setTag(targetId);
                    onReload();
                    updateConditionStyles("");
                }
            });
        } else {
            // Clicking the header that opened the popup closes it. Clicking the other header keeps
            // the popup, because updateConditionStyles does not dismiss it for the price or type
            // condition, and swaps its contents through updateCondition.
            if (currentCondition.equals(condition)) {
                updateConditionStyles("");
            } else {
                updateConditionStyles(condition);
                priceOrModePopup.showAsDropDown(anchorView);
                priceOrModePopup.updateCondition(condition, CommonUtils.getViewTag(selectedConditionView));
            }
        }
    }

    /**
     * An unrecognised condition leaves selectedConditionView as it was.
     */
    private void selectConditionView(String condition) {
        if (condition.equals("clickPriceCondition")) {
            selectedConditionView = priceView;
        } else if (condition.equals("clickModeCondition")) {
            selectedConditionView = modeView;
        } else if (condition.equals("clickFiltrateCondition")) {
            selectedConditionView = sourceView;
        } else if (condition.equals("clickAddressCondition")) {
            selectedConditionView = addressView;
        }
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (SListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter = new RentalHouseAdapter(this);
        listView.setAdapter(adapter);
        // A pull-down refresh restarts at page one with an empty updateFlag, so the response
        // stores a fresh "time" value and clears the old rows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                pageNo = 1;
                updateFlag = "";
                requestRentalList();
            }
        });
        listView.setUpPullRefreshListener(new SListView.PullUpRefreshListener() {
            @Override
            public void onLoadMore() {
                // Loading more just advances pageNo; the response then appends rows instead of
                // clearing them.
                pageNo++;
                requestRentalList();
            }
        });
    }

    /**
     * 初始化各个组件
     */
    private void initViews() {
        // initLoadingView must precede setPageState(1). Each id registered through
        // findClickableView is one handled in onClick.
        initLoadingView();
        initListView();
        addressView = (TextView) findView(R.id.tv_addressAndSize);
        priceView = (TextView) findView(R.id.tv_price);
        modeView = (TextView) findView(R.id.tv_mode);
        sourceView = (TextView) findView(R.id.tv_source);
        identificationLayout = (RelativeLayout) findView(R.id.rl_identification);
        identificationNotice = (TextView) findView(R.id.tv_identificationNotice);
        anchorView = findView(R.id.view_line);
        identificationButton = (TextView) findClickableView(R.id.tv_identification, true);

        findClickableView(R.id.iv_moreAboutRental, true);
        findClickableView(R.id.iv_releaseRental, true);
        findClickableView(R.id.iv_back, true);
        findClickableView(R.id.ll_price, true);
        findClickableView(R.id.ll_mode, true);
        findClickableView(R.id.ll_source, true);
        findClickableView(R.id.ll_selectAddress, true);

        // The banner stays hidden until the first page-one response calls
        // refreshIdentificationState.
        identificationLayout.setVisibility(View.GONE);
        setPageState(1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 257 is shared by the login and broker screens started from onClick, so
        // RESULT_OK from either refreshes the banner from the stored status.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            refreshIdentificationState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open popup through updateConditionStyles(""), and only finishes
        // the screen when none is showing.
        boolean isShowingAddressPopup = addressPopup != null && addressPopup.isShowing();
        boolean isShowingFilterPopup = filterPopup != null && filterPopup.isShowing();
        boolean isShowingPriceOrModePopup = priceOrModePopup != null && priceOrModePopup.isShowing();
        if (isShowingAddressPopup || isShowingPriceOrModePopup || isShowingFilterPopup) {
            updateConditionStyles("");
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Closes every popup and resets header styling before the screen is paused.
        updateConditionStyles("");
        super.onPause();
    }

    /**
     * 获取租房列表
     */
    private void requestRentalList() {
        requestParams.put("page_pageno", pageNo + "");
        requestParams.put("page_pagesize", pageSize + "");
        // Empty on the first page. After a first-page response, it carries that response's "time"
        // into each following page request.
        requestParams.put("updateflag", updateFlag);
        // rent_type is always "2" for this screen.
        requestParams.put("rent_type", "2");
        requestParams.put("fee_id", CommonUtils.getViewTag(priceView));
        requestParams.put("type_id", CommonUtils.getViewTag(modeView));

        NetWorkRequest.request(this, "get_rent_list", requestParams, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int size = 0;
                    boolean success = object.optBoolean("success");
                    if (success) {
                        // A first-page success clamps pageNo to 1, records the time marker and
                        // drops the old rows. A failed response leaves the existing rows in place.
                        if (pageNo <= 1) {
                            pageNo = 1;
                            updateFlag = object.optString("time");//标记
                            rentalList.clear();
                        }
                        JSONArray jsonArray = object.optJSONArray("data");
                        int length = jsonArray.length();
                        size = length;
                        for (int i = 0; i < length; i++) {
                            rentalList.add(jsonArray.optJSONObject(i));
                        }
                        // Only page one saves the "rend_data" object and refreshes the
                        // verification banner, so the banner updates on every reload or pull-down
                        // refresh.
                        if (pageNo == 1) {
                            AppPreferences.saveUserInfoFromJson(object.optJSONObject("rend_data"));
                            refreshIdentificationState();
                        }
                    }
                    // size stays 0 on failure, so the list is told there is nothing more to load.
                    listView.finishLoad(success, size > 0);
                    // If rows remain, the list stays visible even after a failure, which is
                    // reported by toast. With no rows, the empty message is shown on success, or
                    // the server's "msg" on failure.
                    if (rentalList.size() > 0) {
                        setPageState(2);
                        if (!success) {
                            ToastUtils.show("加载数据失败!");
                        }
                    } else {
                        String msg = success ? "暂无信息！" : object.optString("msg");
                        setPageStateWithMessage(3, msg);
                    }
                } catch (JSONException e) {
                    setPageStateWithMessage(3, "对不起，没找到您要的信息！");
                    LogUtils.log(e.getLocalizedMessage());
                } finally {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setData(rentalList);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_selectAddress://地址
                showAddressPopup("clickAddressCondition");
                break;
            case R.id.ll_price:
                showPriceOrModePopup("clickPriceCondition");
                break;
            case R.id.ll_mode:
                showPriceOrModePopup("clickModeCondition");
                break;
            case R.id.ll_source:
                showFilterPopup("clickFiltrateCondition");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_moreAboutRental:
                updateConditionStyles("");
                new RentalMorePopupWindow(this).showAsDropDown(v);
                break;
            case R.id.iv_releaseRental:
                // Publishing needs a stored token. Without one, login is started with code 257, so
                // a successful login refreshes the banner on return.
                if (!TextUtils.isEmpty(AppPreferences.getTokens())) {
                    CommonUtils.startActivity(this, FaBuFangYuanActivity.class);
                } else {
                    LoginActivity.startForResult(this, 257);
                }
                break;
            case R.id.tv_identification:
                // Same token check as publishing, but with a token the broker screen is opened
                // with code 257 so its result also refreshes the banner.
                if (TextUtils.isEmpty(AppPreferences.getTokens())) {
                    LoginActivity.startForResult(this, 257);
                } else {
                    CommonUtils.startActivityForResult(this, RentHouseBrokerActivity.class, 257);
                }
                break;
        }
    }

    /**
     * A header is highlighted with an up arrow when it is the one just clicked or its tag holds a
     * selection. For example, with condition "" and a price tag of "3", only the price header
     * stays highlighted.
     */
    private void updateConditionStyles(String condition) {
        int selectedColor = ContextCompat.getColor(this, R.color.base_color);
        int normalColor = ContextCompat.getColor(this, R.color.color_333333);
        String addressText = CommonUtils.getViewTag(addressView);//地址
        // 地址为空或为城市编码（0300、1501）时不高亮
        boolean isClickAddress = condition.equals("clickAddressCondition") || !TextUtils.isEmpty(addressText) && !addressText.equals("0300") && !addressText.equals("1501");
        boolean isClickPrice = condition.equals("clickPriceCondition") || !TextUtils.isEmpty(CommonUtils.getViewTag(priceView));
        boolean isClickMode = condition.equals("clickModeCondition") || !TextUtils.isEmpty(CommonUtils.getViewTag(modeView));
        boolean isClickFilter = condition.equals("clickFiltrateCondition") || !TextUtils.isEmpty(CommonUtils.getViewTag(sourceView));

        addressView.setTextColor(isClickAddress ? selectedColor : normalColor);//地址
        addressView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isClickAddress ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);
        priceView.setTextColor(isClickPrice ? selectedColor : normalColor);
        priceView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isClickPrice ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);
        modeView.setTextColor(isClickMode ? selectedColor : normalColor);
        modeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isClickMode ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);
        sourceView.setTextColor(isClickFilter ? selectedColor : normalColor);
        sourceView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isClickFilter ? R.mipmap.arrow_up_icon : R.mipmap.arrow_down_icon, 0);

        // The address and filter popups close for any condition other than their own.
        if (!condition.equals("clickAddressCondition")) {
            if (addressPopup != null && addressPopup.isShowing()) {
                addressPopup.dismiss();
            }
        }
        if (!condition.equals("clickFiltrateCondition")) {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
        }
        // The shared price/type popup closes only for "" or the address condition. The early
        // return leaves currentCondition as "", so the next price or type click reopens it rather
        // than closing it.
        if (condition.equals("") || condition.equals("clickAddressCondition")) {
            if (priceOrModePopup != null && priceOrModePopup.isShowing()) {
                currentCondition = "";
                priceOrModePopup.dismiss();
                return;
            }
        }
        currentCondition = condition;
    }

    @Override
    public void setPageStateWithMessage(int state, String msg) {
        super.setPageStateWithMessage(state, msg);
        // The list container shows only for state 2, used once data is present; state 1 is set
        // before loads and state 3 for empty or failed results.
        swipeRefreshLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * 重新加载第一页
     */
    @Override
    public void onReload() {
        super.onReload();
        pageNo = 1;
        updateFlag = "";
        setPageState(1);
        requestRentalList();
    }

}
