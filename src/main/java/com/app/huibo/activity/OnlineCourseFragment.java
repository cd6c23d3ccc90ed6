/*
 * Shows a paged list of online courses fetched with the course_agency request. onCreateView reuses
 * one inflated root view and starts a fresh load each time the view is created. onRefresh resets
 * to page 1, and load-more advances the page. parseResponse fills items and hands them to the
 * adapter. On page 1 it stores the returned sort_code and time, so later page requests send them
 * back.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.OnlineCourseAdapter;
import com.app.huibo.utils.ToastUtils;
import com.app.huibo.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseFragment extends BaseFragment implements FindFragment.Refreshable {
	
	private XRecyclerView recyclerView;
	
	private OnlineCourseAdapter adapter;
	private View rootView;
	private HashMap<String, String> requestParams = new HashMap<>();
	
	private ArrayList<JSONObject> items = new ArrayList<>();
	
	@Override
	public void setPageStateWithMessage(int state, String message) {
		super.setPageStateWithMessage(state, message);
		// Only state 2 shows the list; any other state hides it.
		recyclerView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
	}
	
	private void loadInitial() {
		onRefresh();
	}
	
	private void initView() {
		initTitleBar(rootView);
		initLoadingView(rootView);
		recyclerView = (XRecyclerView) findView(rootView, R.id.rv_onlineCourse);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new OnlineCourseAdapter(getActivity());
		recyclerView.setAdapter(adapter);
		recyclerView.setUpPullRefreshListener(this::loadMore);
	}
	
	private void loadMore() {
		pageNo++;
		requestCourses();
	}
	
	private void parseResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray;
			int dataLength = 0;
			boolean success = jsonObject.optBoolean("success");
			if(success) {
				JSONObject page = jsonObject.optJSONObject("page");
				// The first page keeps sort_code in requestParams and the time as updateFlag, and
				// drops old items; later pages append. A refresh still sends the previous
				// sort_code until the new first page replaces it.
				if(pageNo <= 1) {
					requestParams.put("sort_code", page.optString("sort_code"));
					pageNo = 1;
					// 设置刷新标记
					updateFlag = jsonObject.optString("time");
					items.clear();
				}
				jsonArray = jsonObject.optJSONArray("data");
				dataLength = jsonArray.length();
				for(int i = 0; i < jsonArray.length(); i++) {
					items.add(jsonArray.optJSONObject(i));
				}
			}
			recyclerView.finishLoad(success, dataLength > 0);
			// Items already shown stay on screen after a failed page, with only a toast.
			if(items.size() > 0) {
				setPageState(2);
				if(!success) {
					ToastUtils.show("加载数据失败!");
				}
			} else {
				setPageStateWithMessage(3, success ? "暂无信息！" : jsonObject.optString("msg"));
			}
		} catch(JSONException e) {
			e.printStackTrace();
			setPageStateWithMessage(3, "对不起，没找到您要的信息！");
		} finally {
			// This runs even after a JSON error, so the adapter always receives the current items.
			adapter.setCourses(items);
		}
	}
	
	private void requestCourses() {
		requestParams.put("page_pageno", "" + pageNo);
		requestParams.put("page_pagesize", "" + pageSize);
		requestParams.put("updateflag", updateFlag);
		NetWorkRequest.request(getActivity(), "course_agency", requestParams,
				this::parseResponse);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_online_course, container, false);
			initView();
		}
		// The cached root view may still be attached to the previous container, so it is detached
		// before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null) {
			parent.removeView(rootView);
		}
		loadInitial();
		return rootView;
	}
	
	@Override
	public void onRefresh() {
		pageNo = 1;
		updateFlag = "";
		setPageState(1);
		requestCourses();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setStatusBarColor(R.color.white);
	}
}
