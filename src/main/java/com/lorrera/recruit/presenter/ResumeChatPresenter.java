/*
 * Holds the chat partner and resume details given by setChatInfo, loads the jobs offered for chat
 * from get_chat_jobs into a list shown by a ResumeChatView, and starts a chat for a chosen job.
 * startChat builds a parameter map with a serialized card, opens ChatActivity, returns RESULT_OK
 * with the job id to the caller, and finishes the current activity. attach must come first, and
 * setChatInfo must run before loadChatJobs or startChat, because both read the fields it sets.
 */
package com.lorrera.recruit.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrera.recruit.utils.NetWorkRequestUtils;
import com.lorrera.recruit.view.ChatActivity;
import com.lorrera.recruit.view.ResumeDetailChatJobActivity;
import com.lorrera.recruit.view.contract.ResumeChatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumeChatPresenter {

    private ResumeChatView view = null;
    private List<JSONObject> chatJobs = new ArrayList<>();
    private Activity activity;
    /**
     * Set together by setChatInfo; loadChatJobs reads jobId and applyId, and startChat reads the
     * rest.
     */
    private String jobId, applyId, targetUserId, targetUserName, resumeId,targetUserHead,downResume;

    /**
     * 点击职位聊天
     */
    public void startChat(String jobId) {
        try {
            // Without a target user id and name no chat is opened, and the activity stays open
            // with no result set.
            if (TextUtils.isEmpty(targetUserId) || TextUtils.isEmpty(targetUserName))
                return;
            HashMap<String, String> map = new HashMap<>();
            try {
                map.put("im_targetUserId", targetUserId);
                map.put("im_targetUserName", targetUserName);
                map.put("im_targetUserHead",targetUserHead);
                // The card is sent as a JSON string under "cardInfo", with chatCardType "1"; its
                // job_id is the chosen job, not the stored field.
                JSONObject cardInfo = new JSONObject();
                cardInfo.put("chatCardType","1");
                cardInfo.put("job_id", jobId);
                cardInfo.put("resume_id", resumeId);
                cardInfo.put("apply_id", applyId);
                cardInfo.put("isDownResume", downResume);
                map.put("cardInfo", cardInfo.toString());
                map.put("whichPage", ResumeDetailChatJobActivity.class.getSimpleName());
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            Intent intent = new Intent();
            // The result carries the job chosen here, so the caller learns which job the chat was
            // started for.
            intent.putExtra("job_id", jobId);
            activity.setResult(Activity.RESULT_OK, intent);

            Intent intent2 = new Intent(activity, ChatActivity.class);
            intent2.putExtra("param_map", map);
            activity.startActivity(intent2);

            // Finishing after setResult delivers RESULT_OK to the activity that started this
            // screen.
            activity.finish();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public void setChatInfo(String targetUserId, String targetUserName, String targetUserHead ,String resumeId, String applyId, String jobId, String downResume) {
        this.targetUserId = targetUserId;
        this.applyId = applyId;
        this.resumeId = resumeId;
        this.targetUserName = targetUserName;
        this.targetUserHead = targetUserHead;
        this.jobId = jobId;
        this.downResume = downResume;
    }

    public void attach(Activity activity, ResumeChatView view) {
        this.activity = activity;
        this.view = view;
        // Re-attaching empties the list; loadChatJobs itself never clears it, so a second load
        // appends the same jobs again.
        chatJobs.clear();
    }


    public void loadChatJobs() {
        // Built from the fields set by setChatInfo; Java string concatenation writes a null field
        // as "null".
        String url = "get_chat_jobs&job_id=" + jobId
                + "&apply_id=" + applyId;

        NetWorkRequestUtils.request(activity, url, null, new NetWorkRequestUtils.ResponseCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {

                        JSONArray list = json.optJSONArray("data");
                        for (int i = 0, size = list.length(); i < size; i++) {
                            chatJobs.add(list.optJSONObject(i));
                        }

                        // Status 2 when any job is held, otherwise 3 with the empty-list message.
                        view.showStatus(chatJobs.size() > 0 ? 2 : 3, "暂无信息");

                    } else {
                        view.showStatus(3, json.optString("msg"));
                    }
                } catch (Exception e) {
                    // Parse errors show status 3 with a fixed message instead of the server's.
                    view.showStatus(3, "对不起,没找到你要的信息");
                    e.getLocalizedMessage();
                } finally {
                    // Runs in every outcome, so the view always reflects the current list.
                    view.refreshJobs(chatJobs);
                }
            }
        });
    }


}
