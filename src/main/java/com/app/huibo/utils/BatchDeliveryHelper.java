/*
 * Keeps a multi-select of job positions for batch resume delivery. bindCheckBox wires each row's
 * checkbox image to add or remove its job flag in a shared list capped at 30, and updateCountView
 * mirrors the list size in a count label and delivery bar. Tapping the bar posts every selected
 * flag in one request. A successful response's success and fail arrays are stored, and
 * markDeliveryResult later reads them to mark the caller's position objects and open a failure
 * list. init must run first because it stores the activity, callback and page name and looks up
 * the views; release drops those references.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.R;
import com.app.huibo.activity.BatchDeliveryFailActivity;
import com.app.huibo.activity.CreateResumeActivity;
import com.app.huibo.activity.HomePageFragment;
import com.app.huibo.activity.LoginActivity;
import com.app.huibo.activity.ResumeEditActivity;
import com.app.huibo.callback.NetCallback;
import com.app.huibo.widget.CompleteResumeDialog;
import com.app.huibo.widget.ConfirmDialog;
import com.app.huibo.widget.SListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchDeliveryHelper {

    /**
     * Job flags in the order they were picked. The click handler in bindCheckBox only adds a flag
     * when the row's tag says it is unselected, and refuses once the list holds 30.
     */
    private List<String> selectedJobFlags = new ArrayList<>();
    private Activity activity;
    private LinearLayout batchLayout;
    private TextView countView;
    private BatchDeliveryCallback callback;
    /**
     * fail_jobs from the last successful response. Each entry is an object with job_flag and
     * fail_msg, read by markDeliveryResult.
     */
    private JSONArray failJobs;
    /**
     * success_jobs from the last successful response, read by index as plain job flag strings.
     */
    private JSONArray successJobs;
    /**
     * Simple class name of the hosting page. When it equals HomePageFragment's simple name, the
     * bar stays hidden while nothing is selected.
     */
    private String fromPage;

    /**
     * confirm becomes must_apply=1 when true and 0 when false. With an empty selection only a
     * toast is shown and no request is sent.
     */
    private void deliverSelected(boolean confirm) {
        int count = selectedJobFlags.size();
        if (count == 0) {
            ToastUtils.show("请选择需要投递的职位");
            return;
        }

        // Each flag is followed by a comma, so ["a","b"] gives "a,b,".
        StringBuilder params = new StringBuilder();
        for (String flag :
                selectedJobFlags) {
            params.append(flag).append(",");
        }

        // The finally block in onResponse calls hideLoading, so every response that reaches
        // onResponse undoes this loading state.
        callback.showLoading("投递中...");
        NetWorkRequest.request(activity, "deliver_resume_more&job_flags=" + params + "&must_apply=" + (confirm ? "1" : "0"), null, new NetCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // After release the activity is null, so a response that arrives later is
                    // ignored apart from the finally block.
                    if (activity != null) {
                        JSONObject jo = new JSONObject(response);
                        JSONObject data = jo.optJSONObject("data");
                        // Storing both arrays here is what markDeliveryResult depends on. A
                        // non-empty success_msg is shown in a dialog before onSuccess is called.
                        if (jo.optBoolean("success")) {
                            successJobs = data.optJSONArray("success_jobs");
                            failJobs = data.optJSONArray("fail_jobs");
                            String successMsg = data.optString("success_msg");
                            if (!TextUtils.isEmpty(successMsg)) {
                                ConfirmDialog dialog = new ConfirmDialog(activity, successMsg, true);
                                dialog.show();
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            // A failed response flagged need_complete_resume = "1" opens the
                            // complete-resume dialog, unless the stored preference turns that
                            // prompt off. Confirming calls this method again with confirm true,
                            // which re-sends the same flags with must_apply=1.
                            if (data != null && "1".equals(data.optString("need_complete_resume"))) {
                                if (!AppPreferences.isJobDetailResumeNoFullPrompt()) {//简历完整度不足的情况
                                    CompleteResumeDialog dialog = new CompleteResumeDialog(activity);
                                    dialog.show();
                                    dialog.setListener(new CompleteResumeDialog.CompleteResumeListener() {
                                        @Override
                                        public void onConfirm() {
                                            deliverSelected(true);
                                        }

                                        @Override
                                        public void onEditResume() {
                                            CommonUtils.startActivity(activity, ResumeEditActivity.class);
                                        }
                                    });
                                }
                            } else {
                                // Any other failure, including one with no data object, just shows
                                // the server's msg.
                                ToastUtils.show(jo.optString("msg"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                } finally {
                    if (callback != null) {
                        callback.hideLoading();
                    }
                }
            }
        });
    }

    /**
     * With a null rootView the views are looked up in the activity's layout; otherwise they come
     * from rootView, such as a fragment's view.
     */
    private void initViews(View rootView) {

        TextView messageTextView;
        if (rootView == null) {
            batchLayout = activity.findViewById(R.id.ll_batchDelivery);
            countView = activity.findViewById(R.id.tv_selectedPositionCount);
            messageTextView = activity.findViewById(R.id.tv_batchDelivery);
        } else {
            batchLayout = rootView.findViewById(R.id.ll_batchDelivery);
            countView = rootView.findViewById(R.id.tv_selectedPositionCount);
            messageTextView = rootView.findViewById(R.id.tv_batchDelivery);
        }

        // 155 of 255 leaves the background partly see-through.
        messageTextView.getBackground().setAlpha(155); //透明度调节 0完全透明,255不透明
        // Same visibility rule that updateCountView uses for an empty selection.
        batchLayout.setVisibility(fromPage.equals(HomePageFragment.class.getSimpleName()) ? View.GONE : View.VISIBLE);
        countView.setText("0/30");

        batchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt preference is passed as confirm, so a user who has turned the prompt
                // off sends must_apply=1 on the first try.
                deliverSelected(AppPreferences.isJobDetailResumeNoFullPrompt());
            }
        });
    }

    /**
     * A non-empty selection always shows the bar and renders the count in colour, e.g. 3 becomes a
     * coloured "3/" followed by "30". An empty selection restores the plain "0/30" and the
     * page-dependent visibility.
     */
    private void updateCountView() {
        int c = selectedJobFlags.size();
        if (c > 0) {
            batchLayout.setVisibility(View.VISIBLE);
            countView.setText(CommonUtils.fromHtml("<font color=#00c0c7>" + c + "/</font>30"));
        } else {
            countView.setText( "0/30");
            batchLayout.setVisibility(fromPage.equals(HomePageFragment.class.getSimpleName()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removes one occurrence of the flag and refreshes the count only if something was actually
     * removed.
     */
    public void removeSelected(String jobFlag) {
        if (!TextUtils.isEmpty(jobFlag) && selectedJobFlags.size() > 0) {
            boolean removed = selectedJobFlags.remove(jobFlag);
            if (removed) {
                updateCountView();
            }
        }
    }

    /**
     * 初始化checkbox的显示状态
     *
     * @param imageView
     * @param jobFlag
     */
    public void bindCheckBox(ImageView imageView, String jobFlag, boolean isDelivery, boolean disabledDelivery) {
        try {
            if (selectedJobFlags == null) {
                selectedJobFlags = new ArrayList<>();
            }

            // The tag holds whether this row is selected. Rows already delivered or barred from
            // batch delivery always get false and the home_box_selected image.
            imageView.setTag(false);
            if (isDelivery || disabledDelivery) {
                imageView.setImageResource(R.mipmap.home_box_selected);
            } else {
                boolean isContain = selectedJobFlags.contains(jobFlag);
                imageView.setTag(isContain);
                imageView.setImageResource(isContain ? R.mipmap.home_box_on : R.mipmap.home_box_off);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order: the 30 cap, login, an existing resume, already
                    // delivered, barred, and only then the toggle. The login and resume checks
                    // therefore also block deselecting.
                    boolean tag = (boolean) imageView.getTag();

                    // The cap only stops adding: with 30 selected, tapping an unselected row shows
                    // the toast, while tapping a selected row still removes it.
                    if (!tag && selectedJobFlags.size() == 30) {
                        ToastUtils.show("批量投递最多选择30个职位");
                    } else if (TextUtils.isEmpty(AppPreferences.getTokens())) { //是否已经登录
                        ConfirmDialog dialog = new ConfirmDialog(activity, "请登录后进行投递", "去登录", "不用了");
                        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                LoginActivity.launch(activity);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    } else if (!AppPreferences.isResumeFlag()) { //是否已经创建了简历
                        ConfirmDialog dialog = new ConfirmDialog(activity, "没有可投递的简历，请创建简历后进行投递", "创建简历", "不用了");
                        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.startActivity(activity, CreateResumeActivity.class);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    } else if (isDelivery) {
                        ToastUtils.show("该职位已经投递过！");
                    } else if (disabledDelivery) {
                        ConfirmDialog dialog = new ConfirmDialog(activity, "该企业存在招聘转招生职位，不能参与批量投递", "知道了");
                        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    } else {

                        // Image, list and tag change together, so the next click reads the new
                        // state from the tag.
                        imageView.setImageResource(tag ? R.mipmap.home_box_off : R.mipmap.home_box_on);
                        if (tag) {
                            selectedJobFlags.remove(jobFlag);
                        } else {
                            selectedJobFlags.add(jobFlag);
                        }
                        imageView.setTag(!tag);
                        updateCountView();
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.log(ex.getLocalizedMessage());
        }
    }

    /**
     * Walks the stored success and fail arrays in parallel up to the longer length. At each index
     * it compares both entries against every position's job_flag. Matches are changed in the
     * caller's own JSONObject instances. For example, 3 successes and 1 failure loop i = 0..2, and
     * the failure is only checked at i = 0.
     */
    public void markDeliveryResult(List<JSONObject> finalPositions) {
        try {
            if (finalPositions != null && finalPositions.size() != 0) {
                int failLength = failJobs == null ? 0 : failJobs.length();
                int successLength = successJobs == null ? 0 : successJobs.length();
                // When nothing failed, a toast reports the success count. The selection is
                // refreshed here and again after the loop.
                if (failLength == 0) {
                    String tip = "成功投递" + successLength + "个职位";
                    ToastUtils.show(tip);
                    updateCountView();
                }

                List<String> failPosition = new ArrayList<>();
                for (int i = 0, length = successLength > failLength ? successLength : failLength; i < length; i++) {

                    String successFlag = null;
                    JSONObject failObject = null;

                    if (i < successLength) {
                        successFlag = successJobs.optString(i);
                    }

                    if (i < failLength) {
                        failObject = failJobs.optJSONObject(i);
                    }

                    for (int j = 0; j < finalPositions.size(); j++) {
                        JSONObject positionItem = finalPositions.get(j);
                        String flag = positionItem.optString("job_flag");
                        if (!TextUtils.isEmpty(successFlag) && flag.equals(successFlag)) {
                            // The position is marked as applied so the caller's list can show it
                            // as delivered.
                            positionItem.put("is_applied", 1);
                        }

                        if (failObject != null && flag.equals(failObject.optString("job_flag"))) {
                            String failMessage = failObject.optString("fail_msg");
                            positionItem.put("failMessage", failMessage);
                            // A string snapshot is taken after failMessage is set, so the failure
                            // screen receives the message with the position.
                            failPosition.add(positionItem.toString());
                        }
                    }

                    if (!TextUtils.isEmpty(successFlag)) {
                        // Delivered flags leave the selection; failed ones stay selected.
                        selectedJobFlags.remove(successFlag);
                    }
                }

                updateCountView();

                // With failures, the dialog reports both counts. Confirming opens
                // BatchDeliveryFailActivity with the failed positions as JSON strings under
                // "fail_position", and cancelling keeps the current screen.
                if (failLength > 0) {
                    String tip = "你已成功投递" + successLength + "个职位，" + "有" + failLength + "个职位投递失败";
                    ConfirmDialog dialog = new ConfirmDialog(activity, tip, "查看失败职位", "继续投递");
                    dialog.show();
                    dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(activity, BatchDeliveryFailActivity.class);
                            // failPosition is an ArrayList, which is Serializable, so the cast
                            // succeeds.
                            intent.putExtra("fail_position", (Serializable) failPosition);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * 清空选中的数据
     */
    public void clearSelection() {
        // Empties the selection and resets the label and bar through updateCountView.
        selectedJobFlags.clear();
        updateCountView();
    }

    /**
     * Drops the activity, views, callback and stored results. A request still in flight then finds
     * activity null and skips its work. selectedJobFlags and fromPage are left as they are.
     */
    public void release() {
        activity = null;
        batchLayout = null;
        countView = null;
        callback = null;
        failJobs = null;
        successJobs = null;
    }

    /**
     * Must be called before any method that touches the views or callback. The views are looked up
     * immediately, so rootView or the activity layout must already contain them.
     */
    public void init(Activity activity, View rootView, SListView listView, BatchDeliveryCallback callback,String fromPage) {
        this.activity = activity;
        this.callback = callback;
        this.fromPage=fromPage;
        initViews(rootView);
    }

    /**
     * showLoading and hideLoading bracket each delivery request. onSuccess is called only after a
     * response with success true.
     */
    public interface BatchDeliveryCallback {
        void showLoading(String title);

        void hideLoading();

        void onSuccess();
    }
}
