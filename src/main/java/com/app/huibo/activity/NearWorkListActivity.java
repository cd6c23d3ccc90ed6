/*
 * Shows jobs near the user's location, grouped by company, with pull-to-refresh and paging. On
 * start it reads saved filter conditions from a file into requestParams and then locates the user.
 * The location callback calls loadJobs, which sends the map_search request with the page number,
 * page size and refresh flag. Each response flattens the company groups into one row per job in
 * jobList for the adapter, and builds jobItems alongside it. A changed location (request 257) or
 * changed filters (request 258) reset paging and clear both lists before reloading.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.PositionListAdapter;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.BatchDeliveryHelper;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.FileUtils;
import com.app.huibo.utils.JobFlagUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.MapLocator;
import com.app.huibo.utils.StoragePaths;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类:NearWorkListActivity
 */
public class NearWorkListActivity extends BaseActivity implements BatchDeliveryHelper.BatchDeliveryCallback {
	
	private RelativeLayout addressLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SListView listView;
	private TextView addressText;
	
	private PositionListAdapter adapter;
	/**
	 * One JSONObject per job row, each carrying its company's fields copied in by loadJobs; handed
	 * to the adapter after every response.
	 */
	private List<JSONObject> jobList = new ArrayList<>();
	
	/**
	 * Coordinates as strings, empty until location succeeds or the location screen returns;
	 * onReload uses that emptiness to choose between loading and locating.
	 */
	private String mapX, mapY;
	private String address;
	
	/**
	 * Raw text of the saved filter file, passed unchanged to the filter screen.
	 */
	private String savedCondition;
	
	/**
	 * Detail-screen entries built alongside jobList; it can hold more entries than jobList,
	 * because a company with more than three jobs adds an extra entry after its third job.
	 */
	public ArrayList<HashMap<String, String>> jobItems = new ArrayList<>();
	/**
	 * Shared request map: filters come from loadSavedCondition, paging and coordinates from
	 * loadJobs, and the same map is handed into the extra entries added to jobItems.
	 */
	public HashMap<String, String> requestParams = new HashMap<>();
	@Override
	public void showLoading(String message) {
		super.showLoadingDialog(message);
	}
	
	@Override
	public void onSuccess() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void hideLoading() {
		super.dismissLoadingDialog();
	}
	
	@Override
	public void setPageStateWithMessage(int state, String message) {
		super.setPageStateWithMessage(state, message);
		// Only state 2 shows the list, the address bar and the filter button; every other state
		// hides all three.
		swipeRefreshLayout.setVisibility((state == 2) ? View.VISIBLE : View.GONE);
		addressLayout.setVisibility((state == 2) ? View.VISIBLE : View.GONE);
		setRightButtonVisible((state == 2));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 所在地修改后返回数据
		if(requestCode == 257 && resultCode == RESULT_OK) {
			// A new location restarts from page 1 with an empty refresh flag. Both lists are
			// cleared first so rows from the old location never mix into the new first page; data
			// must be non-null here.
			address = data.getStringExtra("address");
			mapX = data.getStringExtra("mapX");
			mapY = data.getStringExtra("mapY");
			addressText.setText("你的位置：" + address);
			pageNo = 1;
			updateFlag = "";
			jobList.clear();
			jobItems.clear();
			setPageState(1);
			loadJobs();
		}
		// 筛选后的返回结果
		else if(requestCode == 258 && resultCode == RESULT_OK) {
			// The filter file is re-read into requestParams before the reset, so the reload uses
			// the new conditions.
			loadSavedCondition();
			pageNo = 1;
			updateFlag = "";
			jobList.clear();
			jobItems.clear();
			setPageState(1);
			loadJobs();
		}
		else if(requestCode == 260 && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.btn_addressChange) { // 修改所在地
			HashMap<String, String> valuePairs = new HashMap<>();
			valuePairs.put("address", address);
			valuePairs.put("map_x", mapX);
			valuePairs.put("map_y", mapY);
			valuePairs.put(BaiDuNavigationActivity.EXTRA_MODE, "2");
			// The location screen gets the current address and coordinates and reports back
			// through request 257.
			CommonUtils.startActivityForResult(this, BaiDuNavigationActivity.class, valuePairs, 257);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_work_list);
		initViews();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		jobItems.clear();
	}
	
	// 职位列表-返回事件
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
	
	// 职位列表-筛选事件
	@Override
	public void onRightClick() {
		super.onRightClick();
		// The filter screen gets the saved condition text and reports back through request 258.
		CommonUtils.startActivityWithExtra(this, NearWorkConditionActivity.class,
				"nearWorkCondition", savedCondition, 258);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onReload() {
		super.onReload();
		setPageState(1);
		// 如果存在已经定位的数据则加载列表
		if(!TextUtils.isEmpty(mapX) && !TextUtils.isEmpty(mapY)) {
			loadJobs();
		} else {
			requestLocation();
		}
	}
	
	/**
	 * 函数功能描述:加载已经保存的筛选条件
	 */
	private void loadSavedCondition() {
		try {
			JSONObject jsonObject;
			// 从文本中读取筛选条件的情况下
			savedCondition = FileUtils.readFileText(StoragePaths.nearbyJobSearchFile);
			// A missing or empty file yields an empty object, so every field below falls back to
			// optString's empty string, except distance, which defaults to "4".
			if(!TextUtils.isEmpty(savedCondition)) {
				jsonObject = new JSONObject(savedCondition);
			} else {
				jsonObject = new JSONObject();
			}
			// 重新将保存的条件放进去
			String distanceCode = jsonObject.optString("distanceCode");
			requestParams.put("distance", TextUtils.isEmpty(distanceCode) ? "4" : distanceCode);
			requestParams.put("issuetime", jsonObject.optString("refreshTimeCode"));
			requestParams.put("calling_ids", jsonObject.optString("callingsCode"));
			requestParams.put("min_salary", jsonObject.optString("salary"));
			requestParams.put("keyword", jsonObject.optString("job"));
		} catch (Exception e) {
			LogUtils.log(e.getLocalizedMessage());
		}
	}
	
	/**
	 * 函数功能描述:请求定位
	 */
	private void requestLocation() {
		MapLocator.getInstance().locate(this, new MapLocator.LocateCallback() {
			@Override
			public void onResult(boolean result) {
				if(result) { // 定位成功
					// Address, mapX and mapY are read back under keys "3", "1" and "2", then the
					// first page is loaded.
					address = JobFlagUtils.getValue("3");
					addressText.setText("你的位置：" + address);
					mapX = JobFlagUtils.getValue("1");
					mapY = JobFlagUtils.getValue("2");
					loadJobs();
				} else { // 定位失败
					// State 3 also hides the list, the address bar and the filter button through
					// setPageStateWithMessage.
					setPageStateWithMessage(3, "对不起，无法获取您的位置信息，\n请检查是否开启定位权限！");
				}
			}
		});
	}
	
	/**
	 * 函数功能描述:初始化数据
	 */
	private void initData() {
		setPageState(1);
		setTitleText("附近的工作");
		setRightText("筛选");
		// Filters are loaded before the location request, so requestParams already holds them when
		// the location callback calls loadJobs.
		loadSavedCondition();
		requestLocation();
		requestParams.put("comeFromThatActivity", NearWorkListActivity.class.getSimpleName());
	}
	
	private void initListView() {
		listView = (SListView) findViewById(R.id.listView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		listView.setSwipeRefreshLayout(swipeRefreshLayout);
		adapter = new PositionListAdapter(this);
		listView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				// Pull-down returns to page 1. The old rows stay until the response arrives, where
				// pageNo <= 1 clears both lists.
				pageNo = 1;
				updateFlag = "";
				loadJobs();
			}
		});
		listView.setUpPullRefreshListener(new SListView.PullUpRefreshListener() {
			@Override
			public void onLoadMore() {
				// pageNo is advanced before the request and is not changed back afterwards.
				pageNo++;
				loadJobs();
			}
		});
	}
	
	/**
	 * 函数功能描述:初始化寻找布局组件
	 */
	private void initViews() {
		initTitleBar();
		initStatusBar();
		initLoadingView();
		initListView();
		addressLayout = (RelativeLayout) findView(R.id.rl_address);
		addressText = (TextView) findView(R.id.tv_addressAndSize);
		findClickableView(R.id.btn_addressChange, true);
	}
	
	/**
	 * 函数功能描述:加载工作列表
	 */
	private void loadJobs() {
		// Each call rewrites only the paging and coordinate fields, so the filters already in the
		// map go with every page request.
		requestParams.put("page_pageno", "" + pageNo);
		requestParams.put("page_pagesize", "" + pageSize);
		requestParams.put("updateflag", updateFlag);
		requestParams.put("map_x", mapY);
		requestParams.put("map_y", mapX);
		NetWorkRequest.request(this, "map_search", requestParams, new NetCallback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject root = new JSONObject(response);
					boolean success = root.optBoolean("success");
					JSONArray data = null;
					int dataLength = 0;
					if(success) {
						// 设置页标为1
						if(pageNo <= 1) {
							pageNo = 1;
							// 设置刷新标记
							updateFlag = root.optString("time");
							jobItems.clear();
							jobList.clear();
						}
						data = root.optJSONArray("data");
						dataLength = data.length();
						for(int j1 = 0; j1 < dataLength; j1++) {
							JSONObject companyInfo = data.optJSONObject(j1);
							JSONArray jobArray = companyInfo.optJSONArray("data");
							int total_count = companyInfo.optInt("total_count");
							String company_id = companyInfo.optString("company_id");
							for(int j2 = 0; j2 < jobArray.length(); j2++) {
								JSONObject job = jobArray.optJSONObject(j2);
								String jobFlag = job.optString("job_flag");
								
								// The third job of a company with more than three jobs becomes the
								// show-more row. Example: total_count 5 with three jobs returned
								// gives rowNumber 1, 2 and 4; total_count 3 gives 1, 2 and 3.
								boolean isShowMore = (j2 == 2 && total_count > 3);
								job.put("totalJob", total_count);
								job.put("rowNumber", isShowMore ? 4 : (j2 + 1));
								job.put("recruit_type", companyInfo.optString("recruit_type"));
								job.put("company_name", companyInfo.optString("company_name"));
								job.put("is_famous", companyInfo.optString("is_famous"));
								job.put("map_x", companyInfo.optString("map_x"));
								job.put("map_y", companyInfo.optString("map_y"));
								job.put("company_id", companyInfo.optString("company_id"));
								job.put("company_bright_spot", companyInfo.optString("company_bright_spot"));
								job.put("logo_path", companyInfo.optString("logo_path"));
								// A show-more job adds a second JobListActivity entry, so after
								// the first such company the indices of jobItems and jobList no
								// longer match.
								jobItems.add(JobDetailSlideActivity.buildIntent(NearWorkListActivity.class.getSimpleName(),
										jobFlag, "", "", isShowMore ? requestParams : null));
								if(isShowMore) {
									jobItems.add(JobDetailSlideActivity.buildIntent(
											JobListActivity.class.getSimpleName(), "", "", "", requestParams));
								}
								jobList.add(job);
							}
						}
					}
					// dataLength counts companies, not jobs.
					listView.finishLoad(success, dataLength > 0);
					// If rows are already shown, a failed page keeps them and only shows a toast.
					if(jobList.size() > 0) {
						setPageState(2);
						if(!success) {
							ToastUtils.show("加载数据失败!");
						}
					} else {
						String message = "";
						if(success) message = "暂无信息！";
						else message = root.optString("msg");
						setPageStateWithMessage(3, message);
						// An empty success keeps the address bar and filter button visible so they
						// can be changed; a failure hides them.
						addressLayout.setVisibility(success ? View.VISIBLE : View.GONE);
						setRightButtonVisible(success);
					}
				} catch (JSONException e) {
					setPageStateWithMessage(3, "对不起，没找到您要的信息！");
					LogUtils.log(e.getLocalizedMessage());
				} finally {
					// This runs on every outcome, including a JSON error: the spinner stops and
					// the adapter receives the current jobList and coordinates.
					swipeRefreshLayout.setRefreshing(false);
					adapter.setData(jobList, mapX, mapY);
				}
			}
		});
	}
	
	
}
