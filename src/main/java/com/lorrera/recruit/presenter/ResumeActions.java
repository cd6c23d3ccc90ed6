/*
 * Performs the actions on a resume screen. Most request methods follow the same steps: build
 * parameters, show a progress dialog through the ResumeDetailCallback view, send a named action
 * through NetWorkRequestUtils, then parse the JSON reply and check its success flag before
 * updating the view, showing a toast or opening a dialog or screen. init must run first, because
 * it supplies the view, the Activity and the picker helper the other methods rely on. Interview
 * results pass from showInterviewResultDialog through one or two pickers into
 * submitInterviewStatus, which reuses the shared bottomParams map on every call. Some replies lead
 * back into the same method: downloadResume moves from a check to a download, and requestChatPay
 * resends with a new button code.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.DelayDayOptions;
import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.utils.PickerHelper;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ResumeDetailSlideActivity;
import com.lorrera.recruit.view.RechargeActivity;
import com.lorrera.recruit.view.X5WebViewActivity;
import com.lorrera.recruit.view.contract.ResumeDetailCallback;
import com.lorrera.recruit.widget.ConfirmDialog;
import com.lorrera.recruit.widget.ErrorDialogUtils;
import com.lorrera.recruit.widget.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeActions {
    /**
     * Assigned only by init. Actions called before init have no view or Activity to report to.
     */
    Activity activity;
    ResumeDetailCallback resumeView;
    /**
     * Built in init from the same Activity. Only showInterviewResultDialog uses it.
     */
    PickerHelper dialogHelper = null;
    /**
     * A single map shared by every submitInterviewStatus call. It is cleared at the start of each
     * call, so keys from an earlier call, such as cancel_type, are not sent again.
     */
    private HashMap<String, String> bottomParams = new HashMap<>();

    //初始化
    public void init(ResumeDetailCallback view, Activity context) {
        this.resumeView = view;
        this.activity = context;
        dialogHelper = new PickerHelper(context);
    }

    /**
     * Called only from requestChatPay, when a successful reply carries no button_info entries.
     */
    public interface ResumeActionDoneListener {
        void onDone();
    }

    //设置面试结果
    public void showInterviewResultDialog(final View reqButton, final int bottomId, final String resumeId,
                                          final String applyId, final String showId, final String result, final String time,
                                          final String qrData) {

        // The picked index is sent as the result code position + 1, so picking the first option
        // sends "1". An empty item string is ignored, and nothing is sent.
        dialogHelper.showSinglePicker("面试结果", DelayDayOptions.RESULT_OPTIONS, reqButton,
                new PickerHelper.ItemPickListener() {
                    @Override
                    public void onItemPicked(String item2, final int position) {
                        if (!TextUtils.isEmpty(item2)) {
                            // Index 2 needs a reason before anything is sent. For example, the
                            // first reason gives audition_result "3" with cancel_type "1".
                            if (position == 2) { //未参加面试
                                //显示原因选择
                                dialogHelper.showSinglePicker("未参加面试原因", DelayDayOptions.CANCEL_REASON_OPTIONS,
                                        reqButton, new PickerHelper.ItemPickListener() {
                                            @Override
                                            public void onItemPicked(String item, final int reasonPosition) {
                                                //调用面试状态接口
                                                submitInterviewStatus(bottomId, resumeId, applyId, showId,
                                                        String.valueOf(position + 1), time, qrData, String.valueOf(reasonPosition + 1));
                                            }
                                        });
                            } else {
                                //调用面试状态接口
                                setInterviewStatus(bottomId, resumeId, applyId, showId, String.valueOf(position + 1), time, qrData);
                            }
                        }
                    }
                });
    }

    /**
     * Passes an empty cancel reason, which keeps cancel_type out of the request.
     */
    public void setInterviewStatus(int bottomId, String id, String applyId, String showId, String result, String time, String qrData) {
        submitInterviewStatus(bottomId, id, applyId, showId, result, time, qrData, "");
    }

    //设置面试反馈（结果）
    public void submitInterviewStatus(final int bottomId, final String resumeId, final String applyId, final String showId, final String result,
                                      final String time, final String qrData, String cancelReason) {
        bottomParams.clear();
        // bottom_id is sent as a string, and the same int also selects which branch of the reply
        // handler runs.
        bottomParams.put("bottom_id", "" + bottomId);
        bottomParams.put("resume_id", resumeId);
        bottomParams.put("apply_id", applyId);
        bottomParams.put("invite_id", showId);
        bottomParams.put("audition_result", result);
        bottomParams.put("audition_time", time);
        // cancel_type is added only when a reason was given, so setInterviewStatus requests never
        // carry it.
        if (!TextUtils.isEmpty(cancelReason)) {
            bottomParams.put("cancel_type", cancelReason);
        }

        resumeView.showProgressDialog(activity, "加载中...");
        NetWorkRequestUtils.request(activity, "set_more_bottom", bottomParams, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A failed reply toasts the server msg. A successful one is handled by
                    // bottomId; ids other than 1, 2, 3, 4, 5 and 7 only hide the progress dialog.
                    if (jsonObject.optBoolean("success")) {
                        if (bottomId == 5) {
                            // bottomId 5 records "-1", shows the deletion toast, adjusts the
                            // stored list position and then closes the screen.
                            resumeView.recordHasRead("-1");
                            ToastUtils.show("删除成功");
                            //删除后更新列表位置
                            try {
                                // The cast succeeds only when the host is
                                // ResumeDetailSlideActivity. Otherwise the ClassCastException is
                                // caught, the position is left unchanged, and onBack still runs.
                                ResumeDetailSlideActivity activity = (ResumeDetailSlideActivity) ResumeActions.this.activity;
                                HashMap<String, String> param = activity.returnDataMap;
                                String position = CommonUtils.getString(param, "position");
                                if (!TextUtils.isEmpty(position)) {
                                    // Decrements the stored position, so "5" becomes "4". A
                                    // non-numeric value throws NumberFormatException, which the
                                    // surrounding catch absorbs.
                                    param.put("position", String.valueOf(Integer.valueOf(position) - 1));
                                }
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                            resumeView.onBack();
                        } else if (bottomId == 1) {
                            // bottomIds 1, 2 and 3 filter the bottom buttons by that same id. id 1
                            // records "10", and ids 2 and 3 record "-1".
                            resumeView.filterBottomButtons(bottomId);
                            resumeView.recordHasRead("10");
                            ToastUtils.show("设置待定成功");
                        } else if (bottomId == 2) {
                            resumeView.filterBottomButtons(bottomId);
                            resumeView.recordHasRead("-1");
                            ToastUtils.show("设置不合适成功");
                        } else if (bottomId == 3) {
                            resumeView.filterBottomButtons(bottomId);
                            resumeView.recordHasRead("-1");
                            ToastUtils.show("设置已通知成功");
                        } else if (bottomId == 4) {
                            // For bottomId 4 the result code itself is recorded, for example "3"
                            // when the third option was picked.
                            resumeView.recordHasRead(result);
                            // The emptiness check also guards against a null reason, on which
                            // equals could not be called. Only reason "2" triggers the alert.
                            if (!TextUtils.isEmpty(cancelReason)
                                    && cancelReason.equals("2")) {
                                resumeView.showAlert(activity, "已警告该求职者，后续爽约会影响其求职成功率");
                            }
                            ToastUtils.show("设置面试结果成功");
                        } else if (bottomId == 7) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            // For bottomId 7, the share dialog opens when either qrData is
                            // non-empty or the data array has entries. The array may be null, so
                            // it is checked before its length is read.
                            if (!TextUtils.isEmpty(qrData) || (array != null && array.length() > 0)) {
                                new ShareDialog(activity, array, resumeId, qrData).showShareDialog();
                            } else {
                                ToastUtils.show("暂无分享数据");
                            }
                        }
                    } else {
                        ToastUtils.show(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the reply parses, so the progress dialog opened above is
                    // always hidden.
                    resumeView.hideLoading();
                }
            }
        });
    }

    //设置不合适
    public void setUnsuitable(String userId) {
        Map<String, String> params = new HashMap<>();
        // The reply is handled in handleUnsuitableResponse, which also hides the progress dialog.
        params.put("person_account_id", userId);
        resumeView.showProgressDialog(activity, "正在设置...");
        NetWorkRequestUtils.request(activity, "chat_set_unsuitable", params, response -> handleUnsuitableResponse(response));
    }

    //举报简历
    public void reportResume(final String rep, final String resumeId) {
        resumeView.showProgressDialog(activity, "举报中...");
        // The resume id and report id are appended directly to the action name, so no parameter
        // map is passed.
        NetWorkRequestUtils.request(activity, "report_resume&resume_id=" + resumeId + "&report_id=" + rep,
                null, new NetWorkRequestUtils.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optBoolean("success")) {
                                // On success the server's msg is shown in a ConfirmDialog and the
                                // view is marked as reported.
                                new ConfirmDialog(activity, jsonObject.optString("msg"), 1).show();
                                resumeView.markReported();
                            } else {
                                ToastUtils.show(jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            ToastUtils.show("举报失败");
                            e.getLocalizedMessage();
                        } finally {
                            resumeView.hideLoading();
                        }
                    }
                });
    }

    //下载/保存简历
    public void downloadResume(final String resumeId, final String downloadType, final String source, final String recommendId) {
        resumeView.showProgressDialog(activity, "下载中...");
        // download_type picks the behaviour: "check" asks the server first and may show a dialog,
        // while any other value treats the reply as downloaded contact data.
        NetWorkRequestUtils.request(activity, "download_resume&resume_id=" + resumeId
                + "&download_type=" + downloadType + "&recommend_id=" + recommendId, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (jsonObject.optBoolean("success")) {
                        if (downloadType.equals("check")) {
                            final String code = data.optString("code");
                            String msg = data.optString("button_msg");
                            final JSONArray array = data.optJSONArray("button_info");
                            // When button_msg is empty, no dialog appears and the check ends
                            // silently.
                            if (!TextUtils.isEmpty(msg)) {
                                // The first two button_info entries supply the button texts. A
                                // missing entry becomes an empty string.
                                final ConfirmDialog dialog = new ConfirmDialog(activity, msg, array.length());
                                dialog.setButtonTexts(array.length() > 0 ? array.optJSONObject(0).optString("button_name") : "",
                                        array.length() > 1 ? array.optJSONObject(1).optString("button_name") : "");
                                dialog.show();
                                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The confirm action depends on the reply: with no buttons
                                        // it only dismisses, code "113" opens RechargeActivity,
                                        // and anything else repeats the request as a real
                                        // download.
                                        if (array.length() == 0) { //没有按钮
                                            dialog.dismiss();
                                        } else if (code.equals("113")) { //跳转充值
                                            CommonUtils.startActivity(activity, RechargeActivity.class);
                                        } else { //下载简历
                                            // Calls this method again with "download" and the same
                                            // source and recommendId. The new request shows its
                                            // own progress dialog.
                                            downloadResume(resumeId, "download", source, recommendId);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            }
                        } else {
                            // The data object and source go to onContactAction, which receives the
                            // downloaded details.
                            resumeView.onContactAction(jsonObject.optJSONObject("data"), source); //下载简历
                            ToastUtils.show("简历下载成功");
                        }
                    } else {
                        // Failure code "-7" gets a two-button dialog whose confirm opens
                        // X5WebViewActivity at the base URL plus "callus". Other failures go to
                        // ErrorDialogUtils.
                        if ("-7".equals(jsonObject.optString("code")))
                        {
                            final ConfirmDialog dialog = new ConfirmDialog(activity, jsonObject.optString("msg"), 2);
                            dialog.setButtonTexts("立即联系", "取消");
                            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() { //联系客服
                                    CommonUtils.startActivityWithExtra(activity, X5WebViewActivity.class, "url", UrlConfig.getBaseUrl() + "callus");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        } else {
                            ErrorDialogUtils.showError(activity, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply shows the download-failed toast.
                    ToastUtils.show("下载简历失败");
                    e.getLocalizedMessage();
                } finally {
                    resumeView.hideLoading();
                }
            }
        });
    }

    //沟通支付
    public void requestChatPay(final String resumeId, final String jobId, final String resumeSource, final String buttonCode, final ResumeActionDoneListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("button_code", buttonCode);
        params.put("job_id", jobId);
        params.put("resume_source", resumeSource);

        // The progress dialog is hidden in the finally block below, even when the early return
        // runs.
        resumeView.showProgressDialog(activity, "加载中...");
        NetWorkRequestUtils.request(activity, "get_chat_pay", params, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray array = data.optJSONArray("button_info");
                        // With no buttons the listener is told at once and no dialog is shown. The
                        // return still passes through finally, so hideLoading runs.
                        if (array == null || array.length() == 0) {
                            if (listener != null) {
                                listener.onDone();
                            }
                            return;
                        }
                        if (array.length() > 0) {
                            // The dialog text comes from the top-level msg, not from data.
                            final ConfirmDialog dialog = new ConfirmDialog(activity, jsonObject.optString("msg"), array.length());
                            final JSONObject buttonInfo = array.optJSONObject(0);
                            dialog.setButtonTexts(buttonInfo.optString("button_name"), array.length() > 1 ? array.optJSONObject(1).optString("button_name") : "");
                            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    // Only the first button's button_code matters. "2" opens
                                    // recharge, and any other value resends the request with
                                    // button_code "1" and the same listener, so onDone fires once
                                    // a later reply has no buttons.
                                    if ("2".equals(buttonInfo.optString("button_code"))) {
                                        CommonUtils.startActivity(activity, RechargeActivity.class);
                                    } else {
                                        requestChatPay(resumeId, jobId, resumeSource, "1", listener);
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtils.show(jsonObject.optString("msg"));
                        }
                    } else {
                        ErrorDialogUtils.showError(activity, jsonObject);
                    }
                } catch (Exception e) {
                    // Exceptions are dropped without a message, and the finally block still hides
                    // the progress dialog.
                    e.getLocalizedMessage();
                } finally {
                    resumeView.hideLoading();
                }
            }
        });
    }

    //标记已读
    public void markResumeRead(final String resumeId, final String applyId) {
        Map<String, String> params = new HashMap<>();
        params.put("resume_id", resumeId);
        params.put("apply_id", applyId);
        // No progress dialog is shown, and failures stay silent. handleReadResponse only reacts to
        // success.
        NetWorkRequestUtils.request(activity, "set_apply_resume_read", params, response -> handleReadResponse(response));
    }

    //加载简历详情
    public void loadResumeDetail(HashMap<String, String> map) {
        // The caller's map is sent unchanged as the request parameters, and no progress dialog is
        // shown here.
        NetWorkRequestUtils.request(activity, "get_resume_detail", map, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optBoolean("success")) {
                        JSONObject jsonObject = object.optJSONObject("data");
                        resumeView.onDetailLoaded(jsonObject);
                    } else {
                        JSONObject PageInfo = object.optJSONObject("page");
                        // When page.show_audit is true, the error state 3 gets audit_msg plus a
                        // button text and link. Otherwise state 3 shows the plain msg.
                        if (PageInfo != null && PageInfo.optBoolean("show_audit")) {
                            String link = PageInfo.optString("link");
                            String button_text = PageInfo.optString("button_text");
                            resumeView.showErrorWithButton(3, object.optString("audit_msg"), button_text, link);
                        } else {
                            resumeView.setViewState(3, object.optString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable reply still moves the view to state 3, with an empty message.
                    resumeView.setViewState(3, "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only a successful reply calls markViewed. A failed reply or a parse error changes nothing
     * visible.
     */
    private void handleReadResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                resumeView.markViewed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Completes setUnsuitable. A success records "-1", a failure toasts the server msg, and the
     * progress dialog is hidden either way.
     */
    private void handleUnsuitableResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("success")) {
                resumeView.recordHasRead("-1");
                ToastUtils.show("已设置为不合适");
            } else {
                ToastUtils.show(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            resumeView.hideLoading();
        }
    }

    //开始聊天
    public void startChat(String userId, String userName, String userImg, String jobId, String resumeId, String applyId, String jobTitle, String chatId) {
        try {
            // Both userId and userName are required. If either is empty, the method does nothing.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                //构建对方信息供页面使用
                HashMap<String, String> paramInfo = new HashMap<>();
                paramInfo.put("im_targetUserId", userId);

                paramInfo.put("im_targetUserName", userName);
                paramInfo.put("im_targetUserHead", userImg);
                // chatId is passed to the chat screen under msg_template_content.
                paramInfo.put("msg_template_content", chatId);
                paramInfo.put("RELATIVE_JOB_NAME", jobTitle);
                try {
                    //构建卡片信息
                    JSONObject cardJson = new JSONObject();
                    // The card is sent as a JSON string. If building it fails, the chat still
                    // opens without cardInfo.
                    cardJson.put("chatCardType", "1");
                    cardJson.put("job_id", jobId);
                    cardJson.put("resume_id", resumeId);
                    cardJson.put("apply_id", applyId);
                    paramInfo.put("cardInfo", cardJson.toString());
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }

                //启动聊天
                Intent intent = new Intent(activity, ChatActivity.class);
                // The whole map travels as a single "param_map" extra, which HashMap allows
                // because it is Serializable.
                intent.putExtra("param_map", paramInfo);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Absorbs any failure, including one from startActivity, so a chat that cannot open
            // leaves no trace.
            e.getLocalizedMessage();
        }
    }

    //收藏简历
    public void toggleFavorite(final boolean isCancel, final String tagId, final String tag, final String resumeId) {
        // isCancel only changes the texts. Both adding and removing use the same fav_resume action
        // with tag_id and tag_name appended.
        resumeView.showProgressDialog(activity, isCancel ? "取消中..." : "收藏中...");
        NetWorkRequestUtils.request(activity, "fav_resume&resume_id=" + resumeId + "&tag_id=" + tagId + "&tag_name=" + tag, null, new NetWorkRequestUtils.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        ToastUtils.show(isCancel ? "取消收藏成功" : "收藏简历成功");
                        // The view's toggleFavorite runs only after a successful reply.
                        resumeView.toggleFavorite();
                    } else {
                        ToastUtils.show(isCancel ? "取消收藏失败" : "收藏简历失败");
                    }
                } catch (Exception e) {
                    ToastUtils.show(isCancel ? "取消收藏失败" : "收藏简历失败");
                    e.getLocalizedMessage();
                } finally {
                    resumeView.hideLoading();
                }
            }
        });

    }

    //获取联系方式
    public void requestContactInfo(final TextView showContactButton, String contactId, String applyId, final String phone) {
        // Without a phone number or a button, no request is made and no progress dialog appears.
        if (!TextUtils.isEmpty(phone) && showContactButton != null) {
            resumeView.showProgressDialog(activity, "获取中...");
            NetWorkRequestUtils.request(activity, "set_get_linkway&person_id=" + contactId + "&apply_id=" + applyId, null, new NetWorkRequestUtils.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optBoolean("success")) {
                            // The button is tagged "4" only after the server confirms.
                            showContactButton.setTag("4");
                            //打开拨号界面
                            Uri uri = Uri.parse("tel:" + phone);
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            activity.startActivity(intent);
                        } else {
                            ToastUtils.show("免费获取联系方式失败");
                        }
                    } catch (Exception e) {
                        ToastUtils.show("免费获取联系方式失败");
                        e.getLocalizedMessage();
                    } finally {
                        resumeView.hideLoading();
                    }
                }
            });
        }
    }
}
