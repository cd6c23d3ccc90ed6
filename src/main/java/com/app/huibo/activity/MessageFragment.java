/*
 * Builds the main screen's message tab. It inflates a list and asks ImManager to refresh, then
 * creates a RecentContactCache and a ChatContactFilter built on that cache, and only then loads
 * the cache. Each list the filter hands to its listener is copied into the adapter. On each such
 * list the listener also stores the IM total unread count in UnreadCounter and asks MainActivity
 * to update tab 1. When the view is destroyed, the cache is released and the filter is detached
 * from its listener and released.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.huibo.R;
import com.app.huibo.activity.adapter.MessageFragmentAdapter;
import com.app.huibo.utils.ChatContactFilter;
import com.app.huibo.utils.ImManager;
import com.app.huibo.utils.RecentContactCache;
import com.app.huibo.utils.UnreadCounter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;

/**
 * The main screen's message tab: the recent chats of the logged-in IM account, as
 * ChatContactFilter passes them, with the chat unread total on the tab badge.
 */
public class MessageFragment extends BaseFragment {
    private RecentContactCache jobInfoCache;
    private ChatContactFilter filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        initTitleBar(root);
        setTitleText("消息");
        setBackButtonVisible(false);
        MessageFragmentAdapter adapter = new MessageFragmentAdapter(getActivity(), this);
        RecyclerView list = root.findViewById(R.id.rv_messageList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        ImManager.getInstance().refresh();
        jobInfoCache = new RecentContactCache(getActivity());
        filter = new ChatContactFilter(jobInfoCache);
        // The listener is set before the cache's load() is called below, so it is in place before
        // loading starts.
        filter.setListener(contacts -> {
            // The adapter gets its own ArrayList copy, not the collection object the filter
            // passed.
            adapter.setItems(new ArrayList<>(contacts));
            // The total comes from the IM service, not from the shown contacts. It is written
            // before the tab update call that follows.
            UnreadCounter.chatUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            MainActivity.instance.updateTabPoint(1);
        });
        jobInfoCache.load();
        return root;
    }

    public RecentContactCache getJobInfoCache() {
        return jobInfoCache;
    }

    /**
     * type is not used; the contact is removed from the cache by its id alone.
     */
    public void deleteConversation(int type, String contactId) {
        jobInfoCache.deleteContact(contactId);
    }

    @Override
    public void onDestroyView() {
        jobInfoCache.release();
        // A filter pass still running posts its result later; it must not reach the closed screen.
        filter.setListener(null);
        filter.release();
        super.onDestroyView();
    }
}
