/*
 * Loads pages of payment records through NetWorkRequestUtils and pushes them, with account
 * balances, to a PayListView. attach must run before loadPayList, because the request and its
 * callback read both the activity and the view. Records build up across pages in payRecords until
 * a response for page 1 or lower clears them. Every response ends by handing the whole list to
 * showList.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ViewContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayListPresenter {
	private Activity activity;
	private ViewContracts.PayListView view;
	private List<JSONObject> payRecords = new ArrayList<JSONObject>();
	private HashMap<String, String> requestParams = new HashMap<>();
	
	public boolean hasPayRecords() {
		return payRecords.size() > 0;
	}
	
	public void attach(Activity a, ViewContracts.PayListView v) {
		activity = a;
		view = v;
	}

	public void loadPayList() {
		requestParams.put("page_pageno", "" + view.getPageNo());
		// Page size is fixed at 15. The page number and update flag come from the view when the
		// request is made.
		requestParams.put("page_pagesize", "15");
		requestParams.put("updateflag", view.getUpdateFlag());
		
		NetWorkRequestUtils.request(activity, "pay_list", requestParams, new NetWorkRequestUtils.ResponseCallback() {
			@Override
			public void onResponse(String result) {
				try {
					// The page number is read again when the response arrives, and the clear runs
					// before parsing. So a failed page-1 reload still shows an empty list in the
					// finally step.
					if (view.getPageNo() <= 1) {
						payRecords.clear();
					}
					
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("success")) {
						boolean isNextPage = jsonObject.optJSONObject("page").optBoolean("page_isnextpage");
						if (view.getPageNo() == 1) {
							view.setTime(jsonObject.optString("time"));//存储接口时间
						}
						
						JSONObject data = jsonObject.optJSONObject("data");
						JSONArray list = data.optJSONArray("list");
						JSONObject resources = data.optJSONObject("resource");
						
						for (int i = 0; i < list.length(); i++) {
							payRecords.add(list.getJSONObject(i));
						}
						
						String overage = resources.optString("account_overage");
						String spreadOverage = resources.optString("spread_overage");
						String couponCount = resources.optString("coupon_count");
						
						view.showResources(overage, spreadOverage, couponCount);
						// Passes only the size of this page, while the state below uses the
						// running total. For example, an empty page 2 after 15 records gives 0
						// here and state 2 below.
						view.onListLoaded(list.length(), isNextPage);
						view.showState(payRecords.size() > 0 ? 2 : 3, "暂无信息");
					} else {
						view.showState(3, jsonObject.optString("msg"));
					}
				} catch (Exception e) {
					// Parse errors land here with state 3 and no message, including a missing
					// page, data, list or resource object.
					view.showState(3, "");
					e.getLocalizedMessage();
				} finally {
					view.showList(payRecords);
				}
			}
		});
	}
}
