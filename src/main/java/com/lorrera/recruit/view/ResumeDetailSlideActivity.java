/*
 * Pages through resumes with a ViewPager, one ResumeDetailFragment per entry of slideList.
 * onCreate reads the list from the extras, or builds a single entry from resume_id and apply_id,
 * then finds the opened resume's index and starts there. newPage copies an entry, adds its index
 * and the shared extras, and passes the result as the fragment's "data" argument. Pages report
 * back through returnDataMap and onResumeHandled, and a back press goes to the current page's
 * goBack.
 */
package com.lorrera.recruit.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.lorrera.recruit.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through resumes, one ResumeDetailFragment each. Extras: resumeSlideDataList (the list's
 * {resume_id, apply_id, …} maps), resume_id / apply_id of the opened one, and resumeSource,
 * releaseJobName, releaseJobFlag, releaseJobId, searchResumeKeyword handed to every page.
 */
public class ResumeDetailSlideActivity extends BaseActivity {

    /**
     * Copied into every page's data, but only the keys the intent actually carries.
     */
    private static final String[] PAGE_EXTRAS = {"resumeSource", "releaseJobName", "releaseJobFlag", "releaseJobId", "searchResumeKeyword"};

    /** Goes back to the opener as returnResumeListData: resume id → new status, and "position". */
    public HashMap<String, String> returnDataMap = new HashMap<>();
    /**
     * Ids of resumes marked read, each stored once.
     */
    private final ArrayList<String> hasReadResumeList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> slideList;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;

    public static void start(Activity activity, HashMap<String, String> params, String resumeId, String applyId,
                             String type, String jobId, String jobName) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // The given map becomes the only entry, so the pager opens on a single resume;
        // releaseJobFlag and searchResumeKeyword are not set, so its pages carry neither key.
        list.add(params);
        Intent intent = new Intent(activity, ResumeDetailSlideActivity.class);
        intent.putExtra("resumeSlideDataList", list);
        intent.putExtra("resume_id", resumeId);
        intent.putExtra("apply_id", applyId);
        intent.putExtra("resumeSource", type);
        intent.putExtra("releaseJobId", jobId);
        intent.putExtra("releaseJobName", jobName);
        activity.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_activity_resume_detail_slide);
        Intent intent = getIntent();
        String resumeId = intent.getStringExtra("resume_id");
        slideList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("resumeSlideDataList");
        // A missing or empty list falls back to one entry built from resume_id and apply_id, so
        // the pager is never empty.
        if (slideList == null || slideList.isEmpty()) {
            HashMap<String, String> only = new HashMap<>();
            only.put("resume_id", resumeId);
            only.put("apply_id", intent.getStringExtra("apply_id"));
            slideList = new ArrayList<>();
            slideList.add(only);
        }
        // Stays at 0 when no entry's resume_id matches; TextUtils.equals treats two nulls as
        // equal, so a null resume_id matches the first entry that has none.
        int current = 0;
        for (int i = 0; i < slideList.size(); i++) {
            if (TextUtils.equals(slideList.get(i).get("resume_id"), resumeId)) {
                current = i;
                break;
            }
        }
        viewPager = (ViewPager) findViewById(R.id.vp_resumeDetail);
        // FragmentStatePagerAdapter keeps only fragments near the current page and asks getItem
        // again for the others, so newPage must be able to rebuild any position.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return newPage(position);
            }

            @Override
            public int getCount() {
                return slideList.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(current);
    }

    private Fragment newPage(int position) {
        // The entry is copied so that adding position and extras leaves slideList unchanged; the
        // third entry, for example, gets "position" "2".
        HashMap<String, String> data = new HashMap<>(slideList.get(position));
        data.put("position", String.valueOf(position));
        for (String key : PAGE_EXTRAS) {
            String value = getIntent().getStringExtra(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        ResumeDetailFragment fragment = new ResumeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ArrayList<String> getHasReadResumeList() {
        return hasReadResumeList;
    }

    /** A page's resume was marked read. */
    public void onResumeHandled(String resumeId) {
        // The contains check keeps duplicates out when a page reports the same resume more than
        // once.
        if (!hasReadResumeList.contains(resumeId)) {
            hasReadResumeList.add(resumeId);
        }
    }

    /**
     * instantiateItem returns the existing fragment at the current position, so back is handled by
     * that page's goBack; super is not called, so the activity does not finish here.
     */
    @Override
    public void onBackPressed() {
        ((ResumeDetailFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).goBack();
    }
}
