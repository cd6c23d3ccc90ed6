/*
 * Hosts two pages in a ViewPager under a tab strip: a famous-enterprise list and a company search
 * page. The search box is shown only while the search page is selected. Tapping the box opens
 * HomePageSearchActivity for request 257, and the keyword that comes back is both shown in the box
 * and passed to the search fragment. refresh() calls from the main activity go on to whichever
 * page is current.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.FragmentViewPagerAdapter;
import com.lorrera.component.weight.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends BaseFragment implements MainActivity.Refreshable {

    private View rootView;
    private TabIndicator tabIndicator;
    private ViewPager viewPager;
    private TextView searchView;
    private SearchCompanyFragment searchFragment;
    private List<Fragment> pages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initViews runs once and the
        // pages are built only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_company, container, false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached root is detached from the container it
        // was last added to before it is returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        tabIndicator = (TabIndicator) findView(rootView, R.id.ti_companyPage);
        viewPager = (ViewPager) findView(rootView, R.id.viewpager);
        searchView = (TextView) findClickableView(rootView, R.id.tv_companySearch, true);

        // Kept in a field so onActivityResult can hand it the search keyword.
        searchFragment = SearchCompanyFragment.newInstance(false);
        pages.clear();
        pages.add(new FamousEnterpriseFragment());
        pages.add(searchFragment);
        // TabIndicator takes its tab titles from the pager.
        viewPager.setAdapter(new FragmentViewPagerAdapter(pages, getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "名企" : "搜公司";
            }
        });
        // Tapping a tab moves the pager; the titles come from the adapter's getPageTitle.
        tabIndicator.setOnTabSelectedListener(index -> {
            selectPage(index);
        });
        tabIndicator.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the search page, the only one that uses the search box.
                searchView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(R.color.white);
    }

    @Override
    public void refresh() {
        // Only pages that implement Refreshable are refreshed; others ignore the call.
        Fragment fragment = pages.get(viewPager.getCurrentItem());
        if (fragment instanceof MainActivity.Refreshable) {
            ((MainActivity.Refreshable) fragment).refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            String keyword = data.getStringExtra("keyword");
            searchView.setText(keyword);
            searchFragment.searchByKeyword(keyword);
            // A non-empty keyword gets the rounded grey background and a right padding equal to
            // the left. An empty one removes the background and the right padding.
            if (!TextUtils.isEmpty(keyword)) {
                searchView.setBackgroundResource(R.drawable.shape_solid_f5f5f5_corners14);
                searchView.setPadding(searchView.getPaddingLeft(), searchView.getPaddingTop(), searchView.getPaddingLeft(), searchView.getPaddingBottom());
            } else {
                searchView.setBackground(null);
                searchView.setPadding(searchView.getPaddingLeft(), searchView.getPaddingTop(), 0, searchView.getPaddingBottom());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_companySearch) {
            Intent i = new Intent(getActivity(), HomePageSearchActivity.class);
            // The current box text is sent as the starting keywords, and the simple class name
            // tells the search screen where it was opened from.
            i.putExtra("keywords", searchView.getText().toString());
            i.putExtra("comeFromThatActivity", SearchCompanyFragment.class.getSimpleName());
            startActivityForResult(i, 257);
        }
    }
}
