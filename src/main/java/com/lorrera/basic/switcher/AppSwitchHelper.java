/*
 * Singleton that holds the job-seeker and company app implementations and a persisted flag telling
 * whether the company app is running. init must come first: it stores both implementations, opens
 * a private preferences file and loads the flag, which defaults to false. ActivityTracker reads
 * the flag when choosing background notifications.
 */
package com.lorrera.basic.switcher;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSwitchHelper {
    private JobSeekerApp jobSeekerApp;
    private CompanyApp companyApp;
    private boolean companyRunning = false;

    private SharedPreferences prefs;

    private static final AppSwitchHelper instance = new AppSwitchHelper();

    private AppSwitchHelper() {
    }

    public static AppSwitchHelper getInstance() {
        return instance;
    }

    /**
     * Throws until init has stored a non-null companyApp; passing null to init leaves it throwing.
     */
    public CompanyApp getCompanyApp() {
        if (companyApp == null) {
            throw new IllegalStateException("companyApp为空，请先调用init方法");
        }
        return companyApp;
    }

    public JobSeekerApp getJobSeekerApp() {
        if (jobSeekerApp == null) {
            throw new IllegalStateException("jobSeekerApp为空，请先调用init方法");
        }
        return jobSeekerApp;
    }

    public boolean getCompanyRunning() {
        return companyRunning;
    }

    public void init(Context context, JobSeekerApp jobSeekerApp, CompanyApp companyApp) {
        this.jobSeekerApp = jobSeekerApp;
        this.companyApp = companyApp;
        prefs = context.getSharedPreferences("sp_switch_app_helper", Context.MODE_PRIVATE);

        // Restores the last value written by setCompanyRunning, so the choice survives a restart.
        companyRunning = prefs.getBoolean("whichAppRunFlag", false);
    }

    /**
     * 存储当前运行的App，变量变化了就修改
     */
    public void setCompanyRunning(boolean companyRunning) {
        // prefs is set only by init, so any earlier call throws.
        if (prefs == null) {
            throw new IllegalStateException("请先调用init方法");
        }

        // Equal values skip the write; apply() saves asynchronously, while the field updates at
        // once.
        if (this.companyRunning != companyRunning) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("whichAppRunFlag", companyRunning);
            editor.apply();
            this.companyRunning = companyRunning;
        }
    }

}
