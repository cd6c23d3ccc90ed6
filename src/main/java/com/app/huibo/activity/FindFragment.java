/*
 * Builds the discovery tab: shortcut entries with unread dots, a course advert gallery, and a
 * ViewPager holding one SkillTrainingFragment. The root view is inflated once and reused across
 * onCreateView calls. Pull-to-refresh reloads the courses and calls onRefresh on each page that
 * implements Refreshable. onResume clears the dots when no token is stored, asks the server for
 * new-item counts, shows the rental entry by city code, and reloads courses when the stored token
 * changed. Swipe refresh is enabled only while the app bar is fully expanded.
 */
package com.app.huibo.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.adapter.FragmentViewPagerAdapter;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.utils.AppPreferences;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.UnreadCounter;
import com.app.huibo.widget.AdvertGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现
 */
public class FindFragment extends BaseFragment {

	/**
	 * Cached root view; it is non-null after the first onCreateView, which keeps initViews to a
	 * single run.
	 */
	private View v;
	private SwipeRefreshLayout m_swipeRefreshLayout;
	private ImageView iv_gossipPoint,//八卦点
			iv_civilServantPoint,//公务员
			iv_partTimeWorkPoint,//兼职
			iv_rentalHousePoint,//租房
			iv_bottomStyle;//底部样式
	private TextView tv_rentalHouse,//租房
			tv_ourAdvTitle,//技能培训
			tv_skillTraining;//技能培训
	private FrameLayout fl_advertGallery;
	private AdvertGallery advertGallery;
	private LinearLayout ll_advertGalleryOvalPoint;
	/**
	 * Cleared while a check_new_msg request is outstanding and set back in its finally block, so
	 * repeated resumes do not stack requests.
	 */
	private boolean canCheckMessages = true;
	/**
	 * Token seen at the last resume, compared in onResume to detect an account switch.
	 */
	private String lastUserId = "-1";
	/**
	 * Last course array from course_own; null or empty hides the gallery.
	 */
	private JSONArray courseData = null;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragments = new ArrayList<>();

	/**
	 * 刷新接口，viewpager中的子fragment使用
	 */
	public interface Refreshable {
		/**
		 * Called by refreshAll on each pager page that implements it.
		 */
		void onRefresh();
	}

	private void initSwipeRefresh() {

		m_swipeRefreshLayout = (SwipeRefreshLayout) findView(v, R.id.swipeRefreshLayout);

		m_swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0ddfce"));
		m_swipeRefreshLayout.setOnRefreshListener(this::refreshAll);
	}

	private void initViews() {

		lastUserId = AppPreferences.getTokens();

		initTitleBar(v);

		setTitleText("发现");

		setBackButtonVisible(false);

		setRightButtonVisible(false);

		setTitleBarBackground(R.color.white);

		iv_gossipPoint = (ImageView) findView(v, R.id.iv_gossipPoint);
		iv_civilServantPoint = (ImageView) findView(v, R.id.iv_civilServantPoint);
		iv_partTimeWorkPoint = (ImageView) findView(v, R.id.iv_partTimeWorkPoint);
		iv_rentalHousePoint = (ImageView) findView(v, R.id.iv_rentalHousePoint);
		viewPager = (ViewPager) findView(v, R.id.viewpager);

		findClickableView(v, R.id.tv_gossip, true);
		findClickableView(v, R.id.tv_civilServant, true);
		findClickableView(v, R.id.tv_salarySearch, true);
		findClickableView(v, R.id.tv_partTimeWork, true);
		tv_rentalHouse = (TextView) findClickableView(v, R.id.tv_rentalHouse, true);
		tv_ourAdvTitle = (TextView) findView(v, R.id.tv_ourAdvTitle);
		fl_advertGallery = (FrameLayout) findView(v, R.id.fl_advertGallery);
		tv_skillTraining = (TextView) findClickableView(v, R.id.tv_skillTraining, true);

		// The gallery container gets 20dp side margins, converted to pixels.
		LinearLayout.LayoutParams lastParams = (LinearLayout.LayoutParams) fl_advertGallery.getLayoutParams();

		lastParams.leftMargin = CommonUtils.dp2px(20.0F);
		lastParams.rightMargin = CommonUtils.dp2px(20.0F);

		fl_advertGallery.setLayoutParams(lastParams);

		ll_advertGalleryOvalPoint = (LinearLayout) findView(v, R.id.ll_advertGalleryOvalPoint);
		advertGallery = (AdvertGallery) findView(v, R.id.advertGallery);
		advertGallery.setCornerRadius(CommonUtils.dp2px(5.0F));

		iv_bottomStyle = (ImageView) findView(v, R.id.iv_bottomStyle);

		iv_bottomStyle.setVisibility(View.GONE);

		initSwipeRefresh();


		((AppBarLayout) findView(v, R.id.appBarLayout)).addOnOffsetChangedListener((appBarLayout, i) -> onAppBarOffsetChanged(appBarLayout, i));

		// 切换页卡

		fragments.clear();//清空列表

		// The pager holds exactly one page, so resetTabStyle only ever sees index 0.
		fragments.add(new SkillTrainingFragment());//课程

		pagerAdapter = new FragmentViewPagerAdapter(fragments, getChildFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				resetTabStyle(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void refreshAll() {

		loadCourses();

		for (Fragment fragment : fragments) {

			if (fragment instanceof Refreshable) {

				((Refreshable) fragment).onRefresh();

			}

		}


	}

	private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int i) {

		// An offset of 0 means the app bar is fully expanded. Once the bar scrolls away, swipe
		// refresh is disabled so the pull gesture does not fight the collapsing bar, unless a
		// refresh is already running, which is left to finish.
		if (i >= 0) {

			m_swipeRefreshLayout.setEnabled(true);

		} else if (!m_swipeRefreshLayout.isRefreshing()) {
			m_swipeRefreshLayout.setEnabled(false);
		}

	}

	private void loadCourses() {

		// No parameters are sent. On a failed or unreadable reply courseData keeps its old value,
		// and the finally block stops the spinner in every case.
		NetWorkRequest.request(getActivity(), "course_own", null, new NetCallback() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.optBoolean("success")) {
						courseData = json.optJSONArray("data");
						updateAdvertGallery();
					}
				} catch (Exception e) {
					LogUtils.log(e.getLocalizedMessage());
				} finally {
					m_swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}


	//检查是否有更新
	private void checkNewMessages() {

		if (canCheckMessages) {
			canCheckMessages = false;

			NetWorkRequest.request(getActivity(), "check_new_msg", null, new NetCallback() {
				@Override
				public void onResponse(String result) {

					try {

						JSONObject json = new JSONObject(result);

						if (json.optBoolean("success")) {

							// A missing data object makes the reads below throw; the catch and
							// finally blocks still run, so the guard is reset.
							JSONObject data = json.optJSONObject("data");

							UnreadCounter.gossipUnwatchCount = data.optInt("gossip_unwatchcount");
							UnreadCounter.newGossipCount = data.optInt("new_gossip_count");

							int new_part_job_count = data.optInt("new_part_job_count"),//兼职职位数量
									new_pubjob_count = data.optInt("new_pubjob_count"),//公务员
									new_rent_count = data.optInt("new_rent_count");//租房

							iv_gossipPoint.setVisibility(UnreadCounter.newGossipCount > 0 || UnreadCounter.gossipUnwatchCount > 0 ? View.VISIBLE : View.GONE);
							iv_partTimeWorkPoint.setVisibility(new_part_job_count > 0 ? View.VISIBLE : View.GONE);
							// The rental dot needs both a positive count and a visible rental
							// entry.
							iv_rentalHousePoint.setVisibility(new_rent_count > 0 && tv_rentalHouse.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
							iv_civilServantPoint.setVisibility(new_pubjob_count > 0 ? View.VISIBLE : View.GONE);

						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						canCheckMessages = true;

						// Whatever the outcome, MainActivity's tab dot at index 2 is refreshed
						// from the shared counters.
						MainActivity.instance.updateTabPoint(2);
					}
				}
			});
		}

	}

	//检查是否登录

	private boolean checkLogin() {

		// An empty token means logged out: the login screen opens and false stops the caller's
		// navigation.
		boolean canGo = !TextUtils.isEmpty(AppPreferences.getTokens());

		if (!canGo) LoginActivity.launch(getActivity());

		return canGo;

	}


//没有用户信息时清除小红点

	private void clearRedPoints() {

		// Acts only when logged out, zeroing the shared gossip counters so the tab dot hides as
		// well.
		if (TextUtils.isEmpty(AppPreferences.getTokens())) {

			UnreadCounter.gossipUnwatchCount = 0;
			UnreadCounter.newGossipCount = 0;

			iv_gossipPoint.setVisibility(View.GONE);
			iv_partTimeWorkPoint.setVisibility(View.GONE);
			iv_rentalHousePoint.setVisibility(View.GONE);
			iv_civilServantPoint.setVisibility(View.GONE);

			MainActivity.instance.updateTabPoint(2);

		}

	}

//切换tab切换样式

	private void resetTabStyle(int pagerIndex) {

		// pagerIndex is not read; the course tab is bolded and page 0 is selected.
		tv_skillTraining.setTypeface(Typeface.DEFAULT_BOLD);

		viewPager.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.tv_gossip:
				if (checkLogin()) CommonUtils.startActivityWithExtra(getActivity(), GossipMyPostActivity.class, "whichPage", "FindFragmentGossip");
				break;

			case R.id.tv_civilServant:
				if (checkLogin()) CommonUtils.startActivityWithExtra(getActivity(), X5WebView.class, "url", UnreadCounter.getBaseUrl() + "publci_recruit");
				break;

			case R.id.tv_partTimeWork:
				if (checkLogin()) CommonUtils.startActivityWithExtra(getActivity(), X5WebView.class, "url", UnreadCounter.getBaseUrl() + "part_list");
				break;

			case R.id.tv_rentalHouse:
				if (checkLogin()) CommonUtils.startActivity(getActivity(), RentalHouseActivity.class);
				break;

			// Salary search is the only entry here that skips the login check.
			case R.id.tv_salarySearch:
				CommonUtils.startActivityWithExtra(getActivity(), X5WebView.class, "url", UnreadCounter.getBaseUrl() + "averagesalary");
				break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (v == null) {
			v = inflater.inflate(R.layout.fragment_find, container, false);
			initViews();
		}

		ViewGroup vg = (ViewGroup) v.getParent();

		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。    
		if (vg != null) {
			vg.removeView(v);
		}

		// Courses reload on every view creation, even when the cached view is reused.
		loadCourses();

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		setStatusBarColor(R.color.white);

		// 账号切换，清除小红点
		clearRedPoints();
		// 每次进该页面时检查是否有新信息
		checkNewMessages();

		String historyLocationCityCode = AppPreferences.getHistoryLocationCityCode();//城市地址
		// 判断是否显示租房控件
		boolean isShowRentalHouse = !TextUtils.isEmpty(historyLocationCityCode) && (historyLocationCityCode.startsWith("03") || historyLocationCityCode.equals("1501"));

		tv_rentalHouse.setVisibility(isShowRentalHouse ? View.VISIBLE : View.GONE);

		if (!isShowRentalHouse) {
			iv_rentalHousePoint.setVisibility(View.GONE);
		}

		// 账号切换时重新加载课程
		String cur = AppPreferences.getTokens();

		// Example: a user who was logged in at the last resume and has logged out since now has a
		// different token string, so courses reload for the new state.
		if (!cur.equals(lastUserId))
			loadCourses();

		lastUserId = cur;

	}

	/** **************** 广告 ******************* */

	public void updateAdvertGallery() {
		try {
			// A null or empty array hides the title and gallery and clears the gallery's pages;
			// otherwise the gallery gets the data along with the dot indicator container. Any
			// exception hides both as well.
			if (courseData == null || courseData.length() == 0){
				fl_advertGallery.setVisibility(View.GONE);
				tv_ourAdvTitle.setVisibility(View.GONE);
				advertGallery.clear();
				return;
			}

			if (courseData != null && courseData.length() > 0) {
				fl_advertGallery.setVisibility(View.VISIBLE);
				tv_ourAdvTitle.setVisibility(View.VISIBLE);
				advertGallery.setAdvertData(getActivity(), ll_advertGalleryOvalPoint, courseData);
			} else {
				fl_advertGallery.setVisibility(View.GONE);
				tv_ourAdvTitle.setVisibility(View.GONE);
				advertGallery.clear();
			}
		} catch (Exception e) {
			tv_ourAdvTitle.setVisibility(View.GONE);
			fl_advertGallery.setVisibility(View.GONE);
			advertGallery.clear();
			e.getLocalizedMessage();
		}
	}

}
