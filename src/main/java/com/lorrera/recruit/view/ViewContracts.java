/*
 * Callback interfaces for the company-side screens, each implemented by a view. The getters expose
 * screen input such as page number, keyword or update flag, and the remaining methods take loaded
 * data, paging and state back into the screen. The final holder with a private constructor is
 * never instantiated; only its nested types are used.
 */
package com.lorrera.recruit.view;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** The view interfaces that the company presenters call, grouped in one holder. */
public final class ViewContracts {

    private ViewContracts() {
    }

    /**
     * Home screen contract. The keyword has both a getter and a setter, so the caller can read the
     * search input and also overwrite it.
     */
    public interface HomePageView {
        void showListState(int state, String msg);

        void onResumesLoaded(List<JSONObject> resumes, boolean refresh);

        String getSearchKeyword();

        int getPageNumber();

        void setSearchKeyword(String keyword);

        void onHomeConfigLoaded(JSONObject config);

        void onLoadMoreError(String msg, String buttonText, String link);

        void onServiceTypeReceived(JSONObject data);

        void onJobListLoaded(int tag, JSONArray jobs);

        void onLoadMoreResult(boolean success, int size);
    }

    /**
     * updateUserInfo passes eight header values in one call, so the screen can redraw its user
     * block at once.
     */
    public interface MyCenterView {
        void showAdverts(List<String> images, List<String> links);

        void updateUserInfo(String auditStatus, boolean hasNewMessage, String hrName, String avatarUrl,
                            String companyName, int infoPercentage, boolean isBound, boolean hideIntroduceTips);

        void hideLoading();

        void showLoading(String message);

        void onJsonResult(JSONObject response);
    }

    /**
     * Keyword and page index are read from the view, so the screen holds the current query and
     * page.
     */
    public interface NotMatchView {
        void hideLoading();

        void showLoading(String message);

        void setNotMatchCount(int count);

        void showResumeList(List<JSONObject> resumes);

        void onPageLoaded(int count, boolean isEmpty);

        void showState(int state, String message);

        void setJobName(String jobName);

        String getKeyword();

        int getPageIndex();

        void setKeyword(String keyword);

        void setFilterParams(int type, int subtype, int notMatchCount, int extra);

        void onResumeFilterChanged();
    }

    /**
     * Two steps: a progress message while verifying, then one completion call carrying success and
     * a token.
     */
    public interface VerifyView {
        void showProgress(String message);

        void onRpVerifyComplete(boolean success, String token);
    }

    public interface FairSignView {
        int getPageNo();

        void setRefreshTime(String time);

        void setPaging(int pageCount, boolean hasNext);

        void showState(int state, String message);

        void updateSigns(List<JSONObject> signs);
    }

    /**
     * showResources takes the three balances as strings, so any number formatting is left to the
     * implementer.
     */
    public interface PayListView {
        int getPageNo();

        String getUpdateFlag();

        void setTime(String time);

        void showResources(String overage, String spreadOverage, String couponCount);

        void onListLoaded(int count, boolean hasNext);

        void showState(int state, String message);

        void showList(List<JSONObject> records);
    }

    /**
     * Like PayListView, it reads page number and update flag from the view and reports paging as a
     * count plus a hasNext flag.
     */
    public interface JobListView {
        void showProgress(String message);

        void hideProgress();

        void updateJobs(List<JSONObject> jobs);

        void showState(int state, String message);

        int getPageNo();

        String getUpdateFlag();

        void setRefreshTime(String time);

        void setPriceInfo(String topPrice, String topDay, String urgentPrice, String urgentDaysJson);

        void setPaging(int count, boolean hasNext);

        void setRefreshPermission(String canRefreshAll, String serviceType);
    }
}
