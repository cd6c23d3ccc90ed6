/*
 * Loads the per-HR chat settings through the presenter and keeps the screen in step with them.
 * notInterested and weixinBound mirror what the server last confirmed, while the block label is
 * re-read from the IM blacklist each time. Edits go through input dialogs or direct taps; each
 * presenter call updates the view only after it reports success, and toasts otherwise. Adding a
 * tag reloads the whole set. The blacklist is queried synchronously to choose an action, and the
 * action is applied asynchronously through BlackListCallback.
 */
package com.app.huibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.model.BooleanCallback;
import com.app.huibo.model.ChatJobCompany;
import com.app.huibo.presenter.RongAccountPresenter;
import com.app.huibo.widget.ConfirmDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat's settings for one HR, opened for a result with the HR's ChatJobCompany as
 * "key_target_hr_info": remark, tags, not-interested and the WeChat push binding through
 * RongAccountPresenter, and the block through the IM blacklist. It always returns RESULT_OK with an
 * Intent, whose "result_need_finish" is true once the HR is blocked, which ends the chat.
 * get_rong_person_account_set is read as data {remark, is_not_interested, tag_list: [{id, tag_name}]}
 * (the first commit names no fields; chosen here after those the presenter sends).
 */
public class ChatBlackSettingActivity extends BaseActivity {

    private RongAccountPresenter presenter;
    /**
     * The HR's IM account, used both as the presenter key and for the blacklist calls.
     */
    private String accountId;
    /**
     * Last value confirmed by the server; a tap sends its negation.
     */
    private boolean notInterested;
    /**
     * Only when true does a tap do anything, which is unbinding.
     */
    private boolean weixinBound;
    private TextView remarkText;
    private TextView notInterestedText;
    private TextView weixinText;
    private TextView blockText;
    private LinearLayout tagLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_black_setting);
        initTitleBar();
        setTitleText("聊天设置");
        // Set up front so a plain back press still returns RESULT_OK, without
        // "result_need_finish".
        setResult(RESULT_OK, new Intent());
        accountId = ((ChatJobCompany) getIntent().getSerializableExtra("key_target_hr_info")).accountId;
        presenter = new RongAccountPresenter(this);
        remarkText = findClickableView(R.id.tv_remark, true);
        findClickableView(R.id.tv_addTag, true);
        tagLayout = findView(R.id.ll_tags);
        notInterestedText = findClickableView(R.id.tv_notInterested, true);
        weixinText = findClickableView(R.id.tv_weixinBind, true);
        blockText = findClickableView(R.id.tv_block, true);
        // The block label is known at once; the other two labels start as off until their requests
        // answer.
        showBlocked();
        showNotInterested(false);
        showWeixinBound(false);
        loadAccountSet();
        // Only the bound flag is used; the bind path is ignored here.
        presenter.getWeixinBindStatus((bound, bindPath) -> showWeixinBound(bound), false);
    }

    private void loadAccountSet() {
        presenter.getAccountSet(accountId, data -> {
            // null means the request failed. The labels keep what they showed, and tags already
            // shown stay.
            if (data == null) {
                showToast("获取聊天设置失败");
                return;
            }
            remarkText.setText("备注：" + data.optString("remark"));
            showNotInterested("1".equals(data.optString("is_not_interested")));
            // Cleared first so the reload after adding a tag does not duplicate the tags already
            // shown.
            tagLayout.removeAllViews();
            JSONArray tags = data.optJSONArray("tag_list");
            // A missing tag_list leaves the tag area empty.
            for (int i = 0; tags != null && i < tags.length(); i++) {
                addTagView(tags.optJSONObject(i));
            }
        });
    }

    /** A tag reads "name ×"; tapping it deletes it. */
    private void addTagView(JSONObject tag) {
        TextView tagText = new TextView(this);
        tagText.setText(tag.optString("tag_name") + " ×");
        // setPadding takes pixels, so the gap between tags is 24 px whatever the screen density.
        tagText.setPadding(0, 0, 24, 0);
        // The tag's id and its own view are captured, so a successful delete removes exactly this
        // view without reloading the set.
        tagText.setOnClickListener(v -> presenter.deleteAccountTag(tag.optString("id"), deleted -> {
            if (deleted) {
                tagLayout.removeView(tagText);
            } else {
                showToast("删除标签失败");
            }
        }));
        tagLayout.addView(tagText);
    }

    private void showNotInterested(boolean value) {
        notInterested = value;
        notInterestedText.setText(value ? "已设置不感兴趣(点击取消)" : "不感兴趣");
    }

    private void showWeixinBound(boolean bound) {
        weixinBound = bound;
        weixinText.setText(bound ? "微信推送：已绑定(点击解除)" : "微信推送：未绑定");
    }

    private void showBlocked() {
        blockText.setText(NIMClient.getService(FriendService.class).isInBlackList(accountId) ? "移出黑名单" : "加入黑名单");
    }

    private void input(String hint, BooleanCallback<String> onInput) {
        AlertDialogHelper.builder(this).setMode(2).setInputHint(hint).setOnInputConfirmListener((dialog, text) -> {
            // Dismissed before the callback, since AlertDialogHelper leaves closing to the
            // listener. Empty input is passed on as "".
            dialog.dismiss();
            onInput.onResult(text);
        }).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remark:
                input("请输入备注", remark -> presenter.setRemark(accountId, remark, saved -> {
                    if (saved) {
                        // The label shows the text that was sent, not a value read back from the
                        // server.
                        remarkText.setText("备注：" + remark);
                    } else {
                        showToast("设置备注失败");
                    }
                }));
                break;
            case R.id.tv_addTag:
                input("请输入标签", tagName -> presenter.setAccountTag(accountId, tagName, (saved, data) -> {
                    if (saved) {
                        // The full reload picks up the new tag with the id the server gave it,
                        // which a later delete needs.
                        loadAccountSet();
                    } else {
                        // data is used as the toast only when it is a String; anything else gets
                        // the fixed text.
                        showToast(data instanceof String ? (String) data : "添加标签失败");
                    }
                }));
                break;
            case R.id.tv_notInterested:
                presenter.setNotInterested(accountId, !notInterested, saved -> {
                    if (saved) {
                        // Negating the field here gives the value that was sent, so the field and
                        // label now match the server.
                        showNotInterested(!notInterested);
                    } else {
                        showToast("设置不感兴趣失败");
                    }
                });
                break;
            case R.id.tv_weixinBind:
                // Only unbinding is offered; tapping while unbound does nothing.
                if (weixinBound) {
                    presenter.unbindWeixin(unbound -> {
                        if (unbound) {
                            showWeixinBound(false);
                        } else {
                            showToast("解除绑定失败");
                        }
                    });
                }
                break;
            case R.id.tv_block:
                // Unblocking runs at once, while blocking asks for confirmation first because it
                // stops incoming messages.
                if (NIMClient.getService(FriendService.class).isInBlackList(accountId)) {
                    NIMClient.getService(FriendService.class).removeFromBlackList(accountId).setCallback(new BlackListCallback("移出黑名单"));
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(this, "加入黑名单后，将不再收到对方的消息", "确定", "取消");
                    dialog.setListener(() -> NIMClient.getService(FriendService.class).addToBlackList(accountId)
                            .setCallback(new BlackListCallback("加入黑名单")));
                    dialog.show();
                }
                break;
        }
    }

    /** A block ends the chat: the screen returns at once with "result_need_finish". */
    private class BlackListCallback implements RequestCallback<Void> {
        /**
         * The action label put in front of the success and failure toasts.
         */
        private final String action;

        BlackListCallback(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(Void param) {
            showToast(action + "成功");
            // Checks the list after the call rather than which action ran. If the HR is now
            // blocked, the screen finishes with "result_need_finish" true; otherwise the label is
            // refreshed and the screen stays.
            if (NIMClient.getService(FriendService.class).isInBlackList(accountId)) {
                setResult(RESULT_OK, new Intent().putExtra("result_need_finish", true));
                finish();
            } else {
                showBlocked();
            }
        }

        @Override
        public void onFailed(int code) {
            // Both failure paths toast the same text and leave the label and the list as they
            // were.
            showToast(action + "失败");
        }

        @Override
        public void onException(Throwable exception) {
            showToast(action + "失败");
        }
    }
}
