/*
 * Keeps a filtered view of the recent chat contacts held by RecentContactCache and hands each new
 * result to one ContactListCallback on the main thread. Filter setters and cache callbacks only
 * post work to a single HandlerThread. Full rebuilds (rebuildList) and single-contact updates
 * (updateContact) therefore run one at a time, in post order, and share filteredContacts,
 * sourceContacts, unreadContacts and the two counters. Every pass ends in postResultToMain, which
 * copies filteredContacts on the worker and posts dispatchResult to the main looper. A contact is
 * shown only if its JobInfo passes matchesSession and then matchesFilter.
 */
package com.app.huibo.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.app.huibo.model.JobInfo;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 对 {@link RecentContactCache} 提供的会话列表做筛选：关键字、状态类型、标签。
 *
 * 筛选在后台线程中执行，结果通过回调
 * {@link ContactListCallback#onFilteredListChanged(List)} 在主线程派发。
 *
 * 数据源变化监听通过 {@link RecentContactCache.OnContactChangedListener} 接口订阅。
 */
public class ChatContactFilter implements RecentContactCache.OnContactChangedListener {

    /**
     * 筛选结果派发回调，在主线程调用：
     * 1) 修改筛选条件后重新筛选完成时；
     * 2) 数据源变更（{@link #onContactsChanged(List)}、{@link #onContactChanged(int, RecentContact, JobInfo)}）后汇报最新列表。
     */
    public interface ContactListCallback {
        void onFilteredListChanged(List<RecentContact> list);
    }

    private RecentContactCache contactSource;
    private ContactListCallback listener;
    /**
     * Every filtering pass is posted here, and one looper runs them in order, so a rebuild and a
     * single-contact update never interleave.
     */
    private Handler workHandler;
    private Handler mainHandler;

    // 筛选状态：关键字 / 分组 / 标签 / 类型 / 标记和未读计数
    private String nameFilter = "";
    private String sessionFilter = "";
    /**
     * Label values to keep; an empty list, or the single value -1, means no label filter (see
     * hasLabelFilter).
     */
    private List<Integer> labelFilter;
    /**
     * Status that a contact's JobInfo must equal; -1 lets every status through.
     */
    private int typeFilter = -1;
    /**
     * Number of shown contacts whose status is 1, recomputed by every rebuild and every
     * single-contact update.
     */
    private int markedCount = 0;
    /**
     * Number of shown contacts with label 1 and at least one unread message; it equals
     * unreadContacts.size() after every pass.
     */
    private int unreadCount = 0;

    // 展示给 UI 的最终列表；标签为1且有未读消息的会话同步记在 unreadContacts
    private List<RecentContact> filteredContacts = new ArrayList<>();
    // 最近一次派发给 UI 的列表副本，在后台线程生成
    private volatile List<RecentContact> dispatchedContacts = new ArrayList<>();
    private List<RecentContact> unreadContacts;
    // 符合分组条件的会话缓存
    private List<RecentContact> sourceContacts;

    public ChatContactFilter(RecentContactCache source) {
        // The worker thread lives until release(); after quitSafely, newly posted passes no longer
        // run.
        HandlerThread thread = new HandlerThread("ChatContactFilterThread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        labelFilter = new ArrayList<>();
        unreadContacts = new ArrayList<>();
        sourceContacts = new ArrayList<>();
        contactSource = source;
        // Registering last means a callback that arrives at once already finds the handlers and
        // lists created.
        source.registerListener(this);
    }

    // 调用方入口

    /** 清空所有筛选条件，回退到「全部」，并重新计算 filteredContacts */
    public void resetFilters() {
        nameFilter = "";
        sessionFilter = "";
        labelFilter.clear();
        typeFilter = -1;
        // false makes the rebuild clear sourceContacts and recheck the session match on the
        // cache's current list.
        applyFilter(contactSource.getRecentContacts(), false);
    }

    /**
     * 按状态类型切换筛选，-1 表示全部
     *
     * @param type     目标状态
     * @param refresh  是否需要重新计算
     */
    public void setTypeFilter(int type, boolean refresh) {
        // Setting the same type again does nothing, even with refresh true; with refresh false
        // only the field changes and the next pass applies it.
        if (typeFilter == type) {
            return;
        }
        typeFilter = type;
        if (refresh) {
            // true lets rebuildList reuse sourceContacts, the contacts that already passed the
            // session check; if that cache is empty it loops over the list passed here, treating
            // every entry as a session match.
            applyFilter(contactSource.getRecentContacts(), true);
        }
    }

    /** 按关键字筛选 */
    public void setKeyword(String keyword) {
        // TextUtils.equals also treats two nulls as equal; a stored null keyword counts as empty
        // in matchesFilter.
        if (TextUtils.equals(nameFilter, keyword)) {
            return;
        }
        nameFilter = keyword;
        applyFilter(contactSource.getRecentContacts(), false);
    }

    private void applyFilter(List<RecentContact> sourceList, boolean firstRun) {
        // The list is copied on the calling thread, so the worker sees the cache's list as it was
        // at this call.
        List<RecentContact> copyList = new ArrayList<>(sourceList);
        workHandler.post(() -> {
            rebuildList(firstRun, copyList);
        });
    }

    /**
     * fromCache 为 true 且缓存不为空时使用 {@link #sourceContacts} 重新筛选；
     * 否则按分组条件重建缓存后再筛选。
     */
    private void rebuildList(boolean fromCache, List<RecentContact> candidates) {

        // Example: if the last full pass put 5 of 8 contacts into sourceContacts, a type change
        // (fromCache true) loops over only those 5 and skips matchesSession.
        if (fromCache) {
            if (sourceContacts.size() > 0) {
                candidates = sourceContacts;
            }
        } else {
            sourceContacts.clear();
        }

        // Results and counters are cleared together, so the counts always describe exactly the new
        // filteredContacts.
        filteredContacts.clear();
        markedCount = 0;
        unreadCount = 0;
        unreadContacts.clear();
        for (RecentContact item : candidates) {
            // matchesSession and matchesFilter both return false for a null JobInfo, so a contact
            // without one is left out, even in the fromCache branch.
            JobInfo info = contactSource.getJobInfo(item.getContactId());
            boolean added = false;
            if (fromCache) {
                added = true;
            } else {
                added = matchesSession(info);
                if (added) {
                    sourceContacts.add(item);
                }
            }
            if (added && matchesFilter(info)) {
                filteredContacts.add(item);
                // info is non-null here because matchesFilter already returned true.
                if (info.getStatus() == 1) {
                    markedCount++;
                }
                if (info.getLabel() == 1 && item.getUnreadCount() > 0) {
                    unreadCount++;
                    unreadContacts.add(item);
                }
            }
        }
        postResultToMain();
    }

    /**
     * Runs on the main thread; with no listener set, the result is dropped until a later pass.
     */
    private void dispatchResult() {
        if (listener != null) {
            // Passes a copy taken on the worker after its latest pass, so later passes do not
            // change it.
            listener.onFilteredListChanged(dispatchedContacts);
        }
    }

    /** 单条会话变更时，增量更新列表 */
    private void updateContact(RecentContact item, int type, JobInfo info) {
        // Removes the first contact with the same id, then re-adds it at the top only if it
        // matches and type is not 3. The counters and unreadContacts are then recounted from
        // filteredContacts.
        boolean isChange = false;
        // Matching is by contact id rather than by object, and only the first match is removed.
        Iterator<RecentContact> iterator = sourceContacts.iterator();
        while (iterator.hasNext()) {
            RecentContact value = iterator.next();
            String contactId = item.getContactId();
            String itemContactId = value.getContactId();
            boolean isTrue = TextUtils.equals(itemContactId, contactId);
            if (isTrue) {
                isChange = true;
                iterator.remove();
                // The same stored object is removed from the view, so a contact that no longer
                // passes disappears.
                filteredContacts.remove(value);
                break;
            }
        }
        if (type != 3) {
            boolean added = matchesSession(info);
            if (added) {
                sourceContacts.add(item);
            }
            if (added && matchesFilter(info)) {
                // Example: a contact at index 4 that changes and still passes moves to index 0;
                // one that now fails the keyword stays in sourceContacts but leaves the view.
                filteredContacts.add(0, item);
                isChange = true;
            }
        }
        recountFilteredContacts(item, info);
        // An update for an unknown id that does not pass, including type 3, dispatches nothing,
        // although the counters were recounted.
        if (isChange) {
            postResultToMain();
        }
    }

    /** Recounts marked and unread contacts from filteredContacts. */
    private void recountFilteredContacts(RecentContact changed, JobInfo changedInfo) {
        markedCount = 0;
        unreadCount = 0;
        unreadContacts.clear();
        for (RecentContact value : filteredContacts) {
            // The changed contact is counted with the JobInfo sent with the event; the others are
            // looked up by id, and a null info is simply not counted.
            JobInfo valueInfo = value == changed ? changedInfo : contactSource.getJobInfo(value.getContactId());
            if (valueInfo == null) {
                continue;
            }
            if (valueInfo.getStatus() == 1) {
                markedCount++;
            }
            if (valueInfo.getLabel() == 1 && value.getUnreadCount() > 0) {
                unreadCount++;
                unreadContacts.add(value);
            }
        }
    }

    /**
     * Returns the worker's own list, not the dispatched copy, so its contents change whenever a
     * pass runs.
     */
    public List<RecentContact> getFilteredContacts() {
        return filteredContacts;
    }

    /** 判断给定数据条的任一文本字段是否包含关键字 */
    private boolean matchesKeyword(JobInfo info) {
        // Case-sensitive substring tests on name, job name and company name, in that order; the
        // first hit wins.
        if (containsText(info.getName(), nameFilter)) {
            return true;
        }
        if (containsText(info.getJobName(), nameFilter)) {
            return true;
        }
        if (containsText(info.getCompanyName(), nameFilter)) {
            return true;
        }
        return false;
    }

    /** 判断给定数据条的标签是否在 labelFilter 中 */
    private boolean matchesLabel(JobInfo info) {
        for (int label : labelFilter) {
            if (info.getLabel() == label) {
                return true;
            }
        }
        return false;
    }

    private boolean containsText(String content, String keyword) {
        // Null or empty content never matches, so a JobInfo without a company name can still match
        // on its name.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        return content.contains(keyword);
    }

    /** 未设置分组条件时全部命中，否则需与分组相同 */
    private boolean matchesSession(JobInfo info) {
        if (info == null) {
            return false;
        }
        // Example: with sessionFilter "" every non-null info passes; with "A" only a session tag
        // equal to "A" passes.
        boolean sessionEmpty = TextUtils.isEmpty(sessionFilter);
        if (!sessionEmpty && TextUtils.equals(info.getSessionTag(), sessionFilter)) {
            return true;
        }
        return sessionEmpty;
    }


    /** 将最终结果切到主线程交给调用方 */
    private void postResultToMain() {
        // dispatchResult reads this field when it runs, so if two passes finish before the main
        // thread gets to them, both dispatches deliver the newer copy.
        dispatchedContacts = new ArrayList<>(filteredContacts);
        mainHandler.post(this::dispatchResult);
    }

    /** 综合三项条件，判断给定数据条是否命中整个筛选器 */
    private boolean matchesFilter(JobInfo info) {
        if (info == null) {
            return false;
        }
        boolean nameListEmpty = TextUtils.isEmpty(nameFilter);
        boolean labelEmpty = !hasLabelFilter();
        boolean typeEmpty = typeFilter == -1;
        boolean typeMatch = false;
        // The checks run type, then label, then keyword, and the first failure rejects. Example:
        // typeFilter 2 and labels [1, 3] accept a status-2, label-3 contact but reject one with
        // label 4.
        if (typeEmpty) {
            typeMatch = true;
        } else if (typeFilter != -1) {
            if (info.getStatus() == typeFilter) {
                typeMatch = true;
            }
        }
        if (!typeMatch) {
            return false;
        }
        if (!labelEmpty && !matchesLabel(info)) {
            return false;
        }
        if (!TextUtils.isEmpty(nameFilter) && !matchesKeyword(info)) {
            return false;
        }
        return true;
    }

    /** 是否设置了有效的标签筛选 */
    public boolean hasLabelFilter() {
        if (labelFilter.isEmpty()) {
            return false;
        }
        // Example: [-1] counts as no filter, but [-1, 2] is a filter that passes only labels -1
        // and 2.
        if (labelFilter.size() == 1 && labelFilter.get(0) == -1) {
            return false;
        }
        return true;
    }

    /** 绑定回调对象 */
    public void setListener(ContactListCallback callback) {
        // Only one callback is held; a new one replaces the old, and null stops delivery.
        listener = callback;
    }

    /** Ends the worker thread once the passes already posted have run; for when the screen is destroyed. */
    public void release() {
        workHandler.getLooper().quitSafely();
    }

    @Override
    public void onContactsChanged(List<RecentContact> contacts) {
        // A whole-list change always rechecks the session match (fromCache false).
        applyFilter(contacts, false);
    }

    @Override
    public void onContactChanged(final int type, final RecentContact item, final JobInfo info) {
        // The update queues behind any pending rebuild, so it applies to that rebuild's result.
        workHandler.post(() -> updateContact(item, type, info));
    }
}
