/*
 * Pages are the string maps built by buildIntent. The start and startForResult helpers pack them
 * into the "data" extra, and onCreate feeds them to a FragmentStatePagerAdapter that makes one
 * JobDetailFragment per map. Title bar clicks are routed to whichever fragment is current.
 * isLastPage, showNextPage, getCollectIcon and getIsRecommend expose the pager position, the
 * favourite icon and the is_recommend extra to other code.
 */
package com.app.huibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.app.huibo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Job detail pages (one JobDetailFragment per page map) swiped left and right. Extras: "data"
 * (the page maps), "job_flag" (the page shown first), "spread_id", "is_recommend". The title bar's
 * favourite, share and report act on the page shown.
 */
public class JobDetailSlideActivity extends BaseActivity {

    private ArrayList<HashMap<String, String>> pages;
    private ViewPager viewPager;
    /**
     * Kept so that onClick can look up the current fragment.
     */
    private FragmentStatePagerAdapter pagerAdapter;
    private ImageView collectIcon;

    /** A page map as JobDetailFragment reads it; extra's entries (may be null) come along. */
    public static HashMap<String, String> buildIntent(String comeFrom, String jobFlag, String spreadId, String fromSchool, HashMap<String, String> extra) {
        // extra is copied, not changed, and the four keys below overwrite any entries of the same
        // name in the copy.
        HashMap<String, String> page = extra == null ? new HashMap<>() : new HashMap<>(extra);
        page.put("comeFromThatActivity", comeFrom);
        page.put("job_flag", jobFlag);
        page.put("spread_id", spreadId);
        page.put("from_school", fromSchool);
        return page;
    }

    /** Opens the pages, showing the one of jobFlag; requestCode 0 asks no result. */
    public static void start(Activity activity, String jobFlag, String spreadId, String isRecommend, int requestCode, ArrayList<HashMap<String, String>> pages) {
        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        intent.putExtra("data", pages);
        intent.putExtra("job_flag", jobFlag);
        intent.putExtra("spread_id", spreadId);
        intent.putExtra("is_recommend", isRecommend);
        // Only a positive requestCode asks for a result; 0 or a negative value starts the screen
        // without one.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens a single page built from the given values.
     */
    public static void start(Activity activity, String comeFrom, String jobFlag, String spreadId, String fromSchool, String isRecommend, int requestCode) {
        ArrayList<HashMap<String, String>> pages = new ArrayList<>();
        pages.add(buildIntent(comeFrom, jobFlag, spreadId, fromSchool, null));
        start(activity, jobFlag, spreadId, isRecommend, requestCode, pages);
    }

    /**
     * Opens one page with empty spread_id, from_school and is_recommend, and asks for no result.
     */
    public static void open(Activity activity, String comeFrom, String jobFlag) {
        start(activity, comeFrom, jobFlag, "", "", "", 0);
    }

    /** From a chat: the page knows the chat partner and that the chat is behind it. */
    public static void startForResult(Activity activity, String jobFlag, String imTargetUserId, int requestCode) {
        // No spread_id or is_recommend extra is set here, so getIsRecommend answers an empty
        // string.
        Intent intent = new Intent(activity, JobDetailSlideActivity.class);
        intent.putExtra("data", chatPages(activity.getClass().getSimpleName(), jobFlag, imTargetUserId, false));
        intent.putExtra("job_flag", jobFlag);
        activity.startActivityForResult(intent, requestCode);
    }

    /** From the message list: the page shows the chat bar (next, not interested, go to chat). */
    public static void startForResult(Fragment fragment, String jobFlag, String imTargetUserId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), JobDetailSlideActivity.class);
        intent.putExtra("data", chatPages(fragment.getClass().getSimpleName(), jobFlag, imTargetUserId, true));
        intent.putExtra("job_flag", jobFlag);
        // The screen is started through the fragment, so the result comes back to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * comeFromThatActivity is the caller's simple class name; chatGoJobDetail is "1" only when
     * chatBar is true, and empty otherwise.
     */
    private static ArrayList<HashMap<String, String>> chatPages(String comeFrom, String jobFlag, String imTargetUserId, boolean chatBar) {
        HashMap<String, String> page = buildIntent(comeFrom, jobFlag, "", "", null);
        page.put("im_targetUserId", imTargetUserId);
        page.put("chatGoJobDetail", chatBar ? "1" : "");
        ArrayList<HashMap<String, String>> pages = new ArrayList<>();
        pages.add(page);
        return pages;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail_slide);
        initTitleBar();
        // The lists redraw their rows (viewed jobs turn grey) when the detail answers OK.
        setResult(RESULT_OK);
        String jobFlag = getIntent().getStringExtra("job_flag");
        pages = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data");
        // Without pages, one page is built from the job_flag and spread_id extras, so the pager
        // never has zero pages.
        if (pages == null || pages.isEmpty()) {
            pages = new ArrayList<>();
            pages.add(buildIntent("", jobFlag, getIntent().getStringExtra("spread_id"), "", null));
        }
        int first = 0;
        // The first page whose job_flag equals the extra is shown. With no match or no job_flag
        // the index stays 0; flags [a, b, c] with job_flag b give index 1.
        for (int i = 0; i < pages.size(); i++) {
            if (jobFlag != null && jobFlag.equals(pages.get(i).get("job_flag"))) {
                first = i;
                break;
            }
        }
        collectIcon = findView(R.id.iv_collect);
        findClickableView(R.id.iv_collect, true);
        findClickableView(R.id.tv_share, true);
        findClickableView(R.id.tv_report, true);
        viewPager = findView(R.id.vp_jobDetail);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The second argument is true only for the last page.
                return JobDetailFragment.newInstance(pages.get(position), position == pages.size() - 1);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(first);
    }

    @Override
    public void onClick(View v) {
        // instantiateItem returns the fragment the adapter already holds for the current position,
        // so the click acts on the page on screen rather than on a new one.
        JobDetailFragment page = (JobDetailFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (v.getId() == R.id.iv_collect) {
            page.toggleFavourite();
        } else if (v.getId() == R.id.tv_share) {
            page.share();
        } else if (v.getId() == R.id.tv_report) {
            page.openReport();
        }
    }

    public boolean isLastPage() {
        return viewPager.getCurrentItem() == pages.size() - 1;
    }

    public ImageView getCollectIcon() {
        return collectIcon;
    }

    public void showNextPage() {
        // On the last page ViewPager clamps the index, so the view does not move.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public String getIsRecommend() {
        String isRecommend = getIntent().getStringExtra("is_recommend");
        // Answers an empty string when the extra is absent.
        return isRecommend == null ? "" : isRecommend;
    }
}
