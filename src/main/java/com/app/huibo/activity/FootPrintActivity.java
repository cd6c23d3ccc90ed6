/*
 * Shows the user's job visit history as a paged list with pull-to-refresh and load-more.
 * loadHistory sends pageNo, pageSize and updateFlag; page 1 replaces the list and stores the
 * server's time as updateFlag for later pages. footPrints and jobDetailParams grow in step, one
 * entry each per record, so the detail screen can page through the same jobs. Page states 1, 2 and
 * 3 switch between loading, list and message views.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.FootPrintAdapter;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.SListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootPrintActivity extends BaseActivity {

	private SListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;

	private List<JSONObject> footPrints = new ArrayList<>();
	private HashMap<String, String> requestParams = new HashMap<>();
	private ArrayList<HashMap<String, String>> jobDetailParams = new ArrayList<>();
	private FootPrintAdapter footPrintAdapter;

	@Override
	public void setPageStateWithMessage(int status, String msg) {

		super.setPageStateWithMessage(status, msg);

		//1 加载 2 成功 3 无数据及错误提示
		swipeRefreshLayout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);

	}

	private void loadFirstPage() {

		setPageState(1);

		loadHistory();

	}

	private void initListView() {

		listView = (SListView) findViewById(R.id.listView);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		listView.setSwipeRefreshLayout(swipeRefreshLayout);

		footPrintAdapter = new FootPrintAdapter(this);

		listView.setAdapter(footPrintAdapter);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				swipeRefreshLayout.setRefreshing(true);

				// A refresh restarts from page 1 with no flag, so the reply sets a fresh flag and
				// replaces the list.
				pageNo = 1;

				updateFlag = "";

				loadHistory();

			}

		});

		//加载监听

		listView.setUpPullRefreshListener(new SListView.PullUpRefreshListener() {

			@Override
			public void onLoadMore() {

				// The page number is raised before the request; a failed reply steps it back.
				pageNo++;

				loadHistory();

			}

		});

	}

	private void initViews() {

		initTitleBar();

		initLoadingView();

		setRightButtonVisible(false);

		setTitleText("足迹");

		initListView();

	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

//加载历史记录

	private void loadHistory() {

		requestParams.put("page_pageno", pageNo + "");

		requestParams.put("page_pagesize", pageSize + "");

		requestParams.put("updateflag", updateFlag);

		NetWorkRequest.request(this, "get_jobvisit_history", requestParams, new NetCallback() {

			@Override
			public void onResponse(String result) {

				try {

					JSONObject json = new JSONObject(result);

					boolean success = json.optBoolean("success");

					int size = 0;

					//新数据
					if (success) {

						if (pageNo == 1) {

							updateFlag = json.optString("time");

							footPrints.clear();

							jobDetailParams.clear();

						}

						JSONArray array = json.optJSONArray("data");
						size = array.length();
						JSONObject temp;
						for (int i = 0; i < size; i++) {
							temp = array.optJSONObject(i);
							footPrints.add(temp);
							jobDetailParams.add(JobDetailSlideActivity.buildIntent("", temp.optString("job_flag"), "", "", null));
						}

					} else if (pageNo > 1) {

						// Example: if page 3 fails, pageNo returns to 2, so the next load-more
						// asks for page 3 again.
						pageNo--;

					}

					// An empty page tells the list that no more rows follow.
					listView.finishLoad(success, size > 0);

					// With rows already shown, a failure keeps them and only shows a toast; with
					// no rows, state 3 shows "暂无信息！" on success or the server's msg otherwise.
					if (footPrints.size() > 0) {

						setPageState(2);
						if (!success)
							ToastUtils.show("加载数据失败!");

					} else {

						String msg = success ? "暂无信息！" : json.optString("msg");

						setPageStateWithMessage(3, msg);

					}

				} catch (JSONException e) {
					if (pageNo > 1)
						pageNo--;
					setPageState(3);
					LogUtils.log(e.getLocalizedMessage());
				} finally {
					// Runs on every parsed reply, so the spinner stops and the adapter gets the
					// current list and page.
					swipeRefreshLayout.setRefreshing(false);
					footPrintAdapter.setData(footPrints, pageNo);
				}

			}

		});

	}

	public void openJobDetail(String jobId, String jobFlag) {
		// Opens the detail at jobFlag with the whole parameter list under request code 260, which
		// onActivityResult matches to redraw the list on RESULT_OK.
		JobDetailSlideActivity.start(this, jobFlag, "", "", 260, jobDetailParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 260 && resultCode == RESULT_OK) {
			footPrintAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReload() {
		super.onReload();

		setPageState(1);

		pageNo = 1;

		updateFlag = "";

		loadHistory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_foot_print);

		initViews();

		loadFirstPage();

	}
}
