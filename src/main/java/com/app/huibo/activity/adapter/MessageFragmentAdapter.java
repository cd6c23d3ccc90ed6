package com.app.huibo.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.activity.ChatActivity;
import com.app.huibo.activity.JobDetailSlideActivity;
import com.app.huibo.activity.MainActivity;
import com.app.huibo.activity.MessageFragment;
import com.app.huibo.activity.SystemMessageDetailActivity;
import com.app.huibo.model.JobInfo;
import com.app.huibo.utils.CommonUtils;
import com.app.huibo.utils.DateUtils;
import com.app.huibo.utils.ImManager;
import com.app.huibo.utils.ImageLoader;
import com.app.huibo.utils.LogUtils;
import com.app.huibo.utils.UnreadCounter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorrera.recruit.widget.EmojiParser;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Conversation list. Items are either a RecentContact (chat, type 0) or a JSONObject whose "type"
 * 1 to 4 selects a fixed system entry.
 */
public class MessageFragmentAdapter extends BaseRecyclerViewAdapter {
    private List<Object> items = new ArrayList<>();
    /**
     * Emoji size passed to EmojiManager. It stays 0 until the first ConversationViewHolder is
     * constructed.
     */
    private int avatarSize = 0;
    private MessageFragment fragment;
    private Activity activity;

    public MessageFragmentAdapter(Activity activity, MessageFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected DefaultViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_message_item, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever items shift.
        return position;
    }

    @Override
    public void bindItemView(final DefaultViewHolder holder, int viewType, int position) {
        ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
        // Any failure while binding, including a bad cast or a short date string, is only logged.
        // The row then keeps whatever it had been bound to before.
        try {
            String targetId = "";
            String targetName = "";
            String avatar = "";
            final int unReadCount;
            final int type;
            if (items.get(position) instanceof RecentContact) {
                RecentContact recentContact = (RecentContact) items.get(position);
                targetId = recentContact.getContactId();
                // Cached user info is used if present. When it is absent, the name falls back to
                // the sender nickname only if the last message came from the target, and a fetch
                // is started that rebinds the list once it succeeds.
                UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(targetId);
                if (userInfo != null) {
                    avatar = userInfo.getAvatar();
                    targetName = userInfo.getName();
                } else {
                    if (recentContact.getFromAccount().equals(targetId))
                        targetName = recentContact.getFromNick();

                    fetchUserInfo(targetId);
                }
                // The default avatar is set first so a recycled holder never shows another
                // contact's picture while loading. The tag records which URL this view expects.
                conversationViewHolder.avatarView.setImageResource(R.mipmap.chat_user_default);
                if (!TextUtils.isEmpty(avatar)) {
                    conversationViewHolder.avatarView.setTag(avatar);
                    ImageLoader.getInstance().displayImageCached(activity, avatar, conversationViewHolder.avatarView, R.mipmap.chat_user_default, true);
                } else
                    conversationViewHolder.avatarView.setTag("");

                conversationViewHolder.titleView.setText(targetName);
                CharSequence spannableString = EmojiParser.getInstance().parse(activity, recentContact.getContent(), avatarSize);
                conversationViewHolder.contentView.setText(spannableString);
                unReadCount = recentContact.getUnreadCount();
                type = 0;
                JobInfo jobInfo = fragment.getJobInfoCache().getJobInfo(recentContact.getContactId());
                if (jobInfo != null) {
                    // If either part is empty, the two are joined without the " • " separator. For
                    // example, a company with no job name shows the company name alone.
                    if (TextUtils.isEmpty(jobInfo.getCompanyName()) || TextUtils.isEmpty(jobInfo.getJobName()))
                        conversationViewHolder.companyView.setText(MessageFormat.format("{0}{1}",
                                TextUtils.isEmpty(jobInfo.getCompanyName()) ? "" : jobInfo.getCompanyName(), TextUtils.isEmpty(jobInfo.getJobName()) ? "" : jobInfo.getJobName()));
                    else
                        conversationViewHolder.companyView.setText(MessageFormat.format("{0} • {1}", jobInfo.getCompanyName(), jobInfo.getJobName()));

                    conversationViewHolder.companyView.setVisibility(View.VISIBLE);
                    conversationViewHolder.unreadDot.setVisibility(jobInfo.isRead() ? View.GONE : View.VISIBLE);
                }
                conversationViewHolder.timeView.setText(CommonUtils.formatMessageTime(recentContact.getTime()));

                final String finalTargetId = targetId;
                if (jobInfo != null) {
                    conversationViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openJobDetail(jobInfo, finalTargetId, v);
                        }
                    });
                } else
                    conversationViewHolder.avatarView.setOnClickListener(null);
            } else {
                // Any item that is not a RecentContact must be a JSONObject. Anything else throws
                // and is caught below.
                JSONObject jsonObject = (JSONObject) items.get(position);
                type = jsonObject.optInt("type");
                String content = jsonObject.optString("content");
                int unreadCount = jsonObject.optInt("unReadCount");
                unReadCount = unreadCount;
                String dateTime = jsonObject.optString("date");
                conversationViewHolder.contentView.setText(content);
                // Each system type has a fixed title and icon and a negative tag. A type outside 1
                // to 4 leaves the title and icon from the previous binding.
                if (type == 1) {
                    conversationViewHolder.titleView.setText("求职小秘书");
                    conversationViewHolder.avatarView.setTag("-1");
                    conversationViewHolder.avatarView.setImageResource(R.mipmap.news_recruit_icon);
                } else if (type == 2) {
                    conversationViewHolder.titleView.setText("兼职小秘书");
                    conversationViewHolder.avatarView.setTag("-2");
                    conversationViewHolder.avatarView.setImageResource(R.mipmap.news_part_time_icon);
                } else if (type == 3) {
                    conversationViewHolder.titleView.setText("系统通知");
                    conversationViewHolder.avatarView.setTag("-3");
                    conversationViewHolder.avatarView.setImageResource(R.mipmap.news_notice_icon);
                } else if (type == 4) {
                    conversationViewHolder.titleView.setText("汇博客服");
                    conversationViewHolder.avatarView.setTag("-4");
                    conversationViewHolder.avatarView.setImageResource(R.mipmap.news_service_icon);
                }
                conversationViewHolder.timeView.setText(formatDate(dateTime));
                conversationViewHolder.unreadDot.setVisibility(View.GONE);
                conversationViewHolder.companyView.setVisibility(View.GONE);
                conversationViewHolder.avatarView.setOnClickListener(null);
            }

            // The badge caps at 99. A count of 100 or more shows "99+" on the wider background.
            if (unReadCount > 0) {
                conversationViewHolder.unreadCountView.setVisibility(View.VISIBLE);
                if (unReadCount <= 99) {
                    conversationViewHolder.unreadCountView.setBackground(activity.getResources().getDrawable(R.drawable.red_rang));
                    conversationViewHolder.unreadCountView.setText(String.valueOf(unReadCount));
                } else {
                    conversationViewHolder.unreadCountView.setBackground(activity.getResources().getDrawable(R.drawable.red_rang_ellipse2));
                    conversationViewHolder.unreadCountView.setText("99+");
                }
            } else {
                // INVISIBLE rather than GONE keeps the badge's space so the row layout does not
                // shift.
                conversationViewHolder.unreadCountView.setVisibility(View.INVISIBLE);
            }

            final String finalTargetId = targetId;
            final String finalTargetName = targetName;
            final String finalAvatar = avatar;
            conversationViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversationViewHolder.swipeMenuLayout.quickClose();//如果删除时，不用使用smoothClose，因为会重新创建或者补充新的view In most cases, you need to do this
                    // The unread count captured at bind time is subtracted from the chat total for
                    // type 0 and from the system total otherwise. This happens before the
                    // conversation is deleted and the tab badge is refreshed.
                    if (type == 0) {
                        int count = unReadCount;
                        if (count > 0)
                            UnreadCounter.chatUnreadCount = UnreadCounter.chatUnreadCount - count; //减少总的未读数

                        fragment.deleteConversation(0, finalTargetId);
                    } else {
                        int count = unReadCount;
                        if (count > 0)
                            UnreadCounter.systemUnreadCount = UnreadCounter.systemUnreadCount - count; //减少总的未读数

                        fragment.deleteConversation(type, "");
                    }
                    MainActivity.instance.updateTabPoint(1);
                }
            });
            // Opening a row hides its badge at once and subtracts its captured unread count from
            // the matching global total before starting the chat or detail screen.
            conversationViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversationViewHolder.unreadCountView.setVisibility(View.INVISIBLE);
                    if (type == 0) {
                        int count = unReadCount;
                        if (count > 0)
                            UnreadCounter.chatUnreadCount = UnreadCounter.chatUnreadCount - count; //减少总的未读数

                        HashMap<String, String> param_map = new HashMap<>();
                        param_map.put("im_targetUserId", finalTargetId);
                        param_map.put("im_targetUserName", finalTargetName);
                        param_map.put("im_targetUserHead", finalAvatar);
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        intent.putExtra("param_map", param_map);
                        // The result returns to the fragment under request code 259 for chats and
                        // 260 for system messages.
                        fragment.startActivityForResult(intent, 259);
                    } else {
                        int count = unReadCount;
                        if (count > 0)
                            UnreadCounter.systemUnreadCount = UnreadCounter.systemUnreadCount - count; //减少总的未读数

                        Intent intent = new Intent(activity, SystemMessageDetailActivity.class);
                        intent.putExtra("type", type);
                        fragment.startActivityForResult(intent, 260);
                    }
                    MainActivity.instance.updateTabPoint(1);
                }
            });
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        }
    }

    private void openJobDetail(JobInfo jobInfo, String targetId, View v) {
        // The job detail result returns to the fragment under request code 0x106.
        JobDetailSlideActivity.startForResult(fragment, jobInfo.getJobId(), targetId, 0x106);
    }

    /**
     * Expects the first 10 characters to be the date part. Today gives the trimmed remainder (the
     * time), yesterday gives "昨天", and any other day gives the first 10 characters. A shorter
     * string throws, which bindItemView catches.
     */
    private String formatDate(String dateTime) {
        String dateString = "";
        if (!TextUtils.isEmpty(dateTime)) {
            if (DateUtils.isToday(dateTime))
                dateString = dateTime.substring(10, dateTime.length()).trim();
            else if (DateUtils.isYesterday(dateTime))
                dateString = "昨天";
            else
                dateString = dateTime.substring(0, 10);
        }
        return dateString;
    }

    /**
     * On success the whole list is rebound so the cached name and avatar appear. Failures are
     * ignored, and the row keeps the nickname fallback.
     */
    public void fetchUserInfo(String account) {
        ImManager.getInstance().fetchUserInfo(account, new RequestCallback<List<NimUserInfo>>() {
            @Override
            public void onSuccess(List<NimUserInfo> param) {
                notifyDataSetChanged();
            }

            @Override
            public void onException(Throwable exception) {

            }

            @Override
            public void onFailed(int code) {

            }
        });
    }

    class ConversationViewHolder extends DefaultViewHolder {
        private TextView titleView, contentView, unreadCountView, timeView, companyView, unreadDot, deleteView;
        private ImageView avatarView;
        private SwipeMenuLayout swipeMenuLayout;
        private RelativeLayout itemLayout;

        public ConversationViewHolder(View view) {
            super(view);
            avatarView = (RoundedImageView) view.findViewById(R.id.iv_head); //头像
            unreadCountView = view.findViewById(R.id.tv_unReadCount);
            titleView = view.findViewById(R.id.tv_title);
            companyView = view.findViewById(R.id.tv_companyName);
            timeView = view.findViewById(R.id.tv_time);
            unreadDot = view.findViewById(R.id.tv_unread);
            contentView = view.findViewById(R.id.tv_content);
            deleteView = view.findViewById(R.id.tv_del);
            itemLayout = view.findViewById(R.id.rl_item);
            swipeMenuLayout = view.findViewById(R.id.swipeMenuLayout);
            // This field is shared by all holders. Every holder created overwrites it with half
            // the content text size converted from px to dip.
            avatarSize = CommonUtils.px2dip(contentView.getTextSize()) / 2;
        }
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
