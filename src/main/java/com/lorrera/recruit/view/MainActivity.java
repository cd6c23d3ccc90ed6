package com.lorrera.recruit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppVersionChecker;
import com.lorrera.recruit.utils.UrlConfig;

/**
 * The company main screen: home, received-resume and "my" tabs, one at a time in fl_content.
 * Started with extras job_id/job_name (and state_name/state_code) it opens the resume tab on that
 * job.
 */
public class MainActivity extends BaseActivity {

    public static MainActivity instance;

    private final Fragment[] tabs = new Fragment[3];
    private TextView[] tabViews;
    private TextView resumeBadge;
    private View myBadge;
    private int currentTab = -1;
    private MainFragmentCallback fragmentCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.enp_activity_main);
        AppSwitchHelper.getInstance().setCompanyRunning(true);
        tabViews = new TextView[]{(TextView) findClickableView(R.id.tv_tabHome, true),
                (TextView) findClickableView(R.id.tv_tabResume, true), (TextView) findClickableView(R.id.tv_tabMy, true)};
        resumeBadge = (TextView) findView(R.id.tv_resumeBadge);
        myBadge = findView(R.id.view_myBadge);
        updateTabBadge(3);
        updateTabBadge(5);
        showTab(TextUtils.isEmpty(getIntent().getStringExtra("job_id")) ? 0 : 1);
        AppVersionChecker.checkVersion(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String jobId = intent.getStringExtra("job_id");
        if (!TextUtils.isEmpty(jobId)) {
            showTab(1);
            if (fragmentCallback != null) {
                fragmentCallback.onJobSelected(intent.getStringExtra("job_name"), jobId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                showTab(i);
            }
        }
    }

    /** Detached tabs keep their fragment (and its view) for the next time they are shown. */
    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentTab >= 0) {
            transaction.detach(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            tabs[index] = index == 0 ? new HomePageFragment() : index == 1 ? new ReceiveResumeFragment() : new MyCenterFragment();
            transaction.add(R.id.fl_content, tabs[index]);
        } else {
            transaction.attach(tabs[index]);
        }
        transaction.commitNow();
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    /** The fragment that hears a job switch made from outside the resume tab. */
    public void setMainFragmentCallback(MainFragmentCallback callback) {
        fragmentCallback = callback;
    }

    /** 3: the resume tab's unread count; 5: the "my" tab's new-interview dot. */
    public void updateTabBadge(int tab) {
        if (tab == 3) {
            resumeBadge.setText(String.valueOf(UrlConfig.unreadResumeCount));
            resumeBadge.setVisibility(UrlConfig.unreadResumeCount > 0 ? View.VISIBLE : View.GONE);
        } else if (tab == 5) {
            myBadge.setVisibility(UrlConfig.hasNewInterviewMsg ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public interface MainFragmentCallback {
        default void onJobSelected(String positionName, String jobFlag) {
        }
    }
}
