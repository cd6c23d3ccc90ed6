package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.AppUpdateChecker;
import com.app.huibo.utils.UnreadCounter;
import com.lorrera.basic.switcher.AppSwitchHelper;

/**
 * Job-seeker main screen: tabs 0 home, 1 messages, 2 find, 3 companies, 4 my centre. Tapping
 * the tab already shown refreshes it when it is Refreshable.
 */
public class MainActivity extends BaseActivity {

    /** The live main screen, or null. */
    public static MainActivity instance;
    /** App update state (AppUpdateChecker): 0 none, 1 a newer version exists, 2 updating. */
    public static int E;

    private static final int[] TAB_IDS = {R.id.tv_tabHome, R.id.tv_tabMessage, R.id.tv_tabFind,
            R.id.tv_tabCompany, R.id.tv_tabMine};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int currentTab = -1;

    public interface Refreshable {
        void refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppSwitchHelper.getInstance().setCompanyRunning(false);
        setContentView(R.layout.huibo_activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> switchTab(index));
        }
        switchTab(0);
        updateTabPoint(1);
        updateTabPoint(2);
        AppUpdateChecker.checkUpdate(this, hasUpdate -> {
            if (hasUpdate) {
                setMineRedDot(true);
            }
        });
    }

    public void switchTab(int index) {
        if (index == currentTab) {
            if (fragments[index] instanceof Refreshable) {
                ((Refreshable) fragments[index]).refresh();
            }
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = createTab(index);
            transaction.add(R.id.fl_mainContent, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.base_color : R.color.color_666666));
        }
        currentTab = index;
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new MessageFragment();
            case 2:
                return new FindFragment();
            case 3:
                return new CompanyFragment();
            case 4:
                return new MyCenterFragment();
            default:
                return new HomePageFragment();
        }
    }

    /** Redraws a tab's badge from UnreadCounter: 1 unread messages, 2 new gossip. */
    public void updateTabPoint(int index) {
        if (index == 1) {
            int count = UnreadCounter.chatUnreadCount + UnreadCounter.systemUnreadCount;
            TextView badge = findViewById(R.id.tv_messageBadge);
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else if (index == 2) {
            boolean show = UnreadCounter.gossipUnwatchCount > 0 || UnreadCounter.newGossipCount > 0;
            findViewById(R.id.iv_findPoint).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setMineRedDot(boolean show) {
        findViewById(R.id.iv_minePoint).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
