/*
 * Keeps an in-memory list of IM recent contacts and a JobInfo for each, for a conversation list.
 * load() starts the IM observer, fills the list with a blocking query, builds each JobInfo and
 * asks the backend once per contact. IM change events then move contacts to the front, and backend
 * answers fill chatInfos and rebuild the JobInfo. The listener has to be registered before load(),
 * as every path calls it directly. release() ends the observation.
 */
package com.app.huibo.utils;

import android.app.Activity;

import com.app.huibo.NetWorkRequest;
import com.app.huibo.model.JobInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The logged-in account's recent chats, newest first, followed from the IM until release(), and
 * what the conversation list shows of each contact: the IM name, the job and company of the
 * backend's chat info (get_person_chat_info, asked once per contact) and whether the other side
 * read the user's last message. A contact changes with type 1 (new), 2 (updated) or 3 (deleted).
 */
public class RecentContactCache implements Observer<List<RecentContact>> {
    private final Activity activity;
    /**
     * Newest first. getRecentContacts returns this same list, so callers see later changes.
     */
    private final List<RecentContact> contacts = new ArrayList<>();
    /**
     * Each entry is rebuilt from chatInfos, the IM user name and the last-read state whenever its
     * contact changes.
     */
    private final Map<String, JobInfo> jobInfos = new ConcurrentHashMap<>();
    /**
     * Holds the raw data object of get_person_chat_info for each contact id, so later rebuilds
     * reuse it without asking again.
     */
    private final Map<String, JSONObject> chatInfos = new HashMap<>();
    private OnContactChangedListener listener;

    public interface OnContactChangedListener {
        void onContactsChanged(List<RecentContact> contacts);

        void onContactChanged(int type, RecentContact contact, JobInfo info);
    }

    public RecentContactCache(Activity activity) {
        this.activity = activity;
    }

    public void registerListener(OnContactChangedListener listener) {
        this.listener = listener;
    }

    public List<RecentContact> getRecentContacts() {
        return contacts;
    }

    public JobInfo getJobInfo(String contactId) {
        return jobInfos.get(contactId);
    }

    public void load() {
        // The observer is registered before the blocking query, so changes from then on arrive
        // through onEvent.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, true);
        contacts.clear();
        contacts.addAll(NIMClient.getService(MsgService.class).queryRecentContactsBlock());
        for (RecentContact contact : contacts) {
            updateJobInfo(contact);
            requestChatInfo(contact);
        }
        // The first JobInfos have empty job and company fields. Each backend answer fills them in
        // and triggers another full-list callback.
        listener.onContactsChanged(contacts);
    }

    public void release() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(this, false);
    }

    public void deleteContact(String contactId) {
        NIMClient.getService(MsgService.class).deleteRecentContact2(contactId, SessionTypeEnum.P2P);
        for (RecentContact contact : contacts) {
            if (contact.getContactId().equals(contactId)) {
                contacts.remove(contact);
                // Type 3 passes the removed JobInfo. Returning right after the removal stops the
                // loop from going on over the changed list.
                listener.onContactChanged(3, contact, jobInfos.remove(contactId));
                return;
            }
        }
    }

    @Override
    public void onEvent(List<RecentContact> changed) {
        for (RecentContact contact : changed) {
            // A contact already in the list is type 2 and is taken out so it can be put back at
            // the top. One not found is type 1, and only that case asks the backend, since known
            // contacts already have or await their chat info.
            int type = 1;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getContactId().equals(contact.getContactId())) {
                    contacts.remove(i);
                    type = 2;
                    break;
                }
            }
            contacts.add(0, contact);
            listener.onContactChanged(type, contact, updateJobInfo(contact));
            if (type == 1) {
                requestChatInfo(contact);
            }
        }
    }

    private JobInfo updateJobInfo(RecentContact contact) {
        String id = contact.getContactId();
        JSONObject info = chatInfos.containsKey(id) ? chatInfos.get(id) : new JSONObject();
        UserInfo user = NIMClient.getService(UserService.class).getUserInfo(id);
        // Missing chat info gives empty strings and 0 from the opt calls. The name falls back to
        // the contact id when the IM has no user info.
        JobInfo jobInfo = new JobInfo(info.optString("job_id"), info.optString("account_station"), info.optString("company_name"),
                user == null ? id : user.getName(), "", info.optInt("chat_status"), 0, ImManager.getInstance().isLastMessageRead(id));
        jobInfos.put(id, jobInfo);
        return jobInfo;
    }

    private void requestChatInfo(RecentContact contact) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_id", contact.getContactId());
        params.put("job_id", "");
        // job_id is sent empty. On success the data object is cached, the JobInfo rebuilt and the
        // whole list reported again. A failure leaves the earlier JobInfo in place.
        NetWorkRequest.request(activity, "get_person_chat_info", params, result -> {
            try {
                JSONObject json = new JSONObject(result);
                if (json.optBoolean("success") && json.optJSONObject("data") != null) {
                    chatInfos.put(contact.getContactId(), json.optJSONObject("data"));
                    updateJobInfo(contact);
                    listener.onContactsChanged(contacts);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
