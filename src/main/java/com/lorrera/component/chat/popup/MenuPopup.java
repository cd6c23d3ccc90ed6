/*
 * Builds a one-row popup of text actions for a single chat message and reports the tapped action
 * to a single listener. Copy is reported at once with no data. Revoke first asks the IM message
 * service to revoke the message, then reports from the SDK callback with either the notice saved
 * by GlobalEventManager or null. The listener must be set before a tap, because onAction checks
 * for it first.
 */
package com.lorrera.component.chat.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.component.chat.model.ChatMessageItem;
import com.lorrera.component.im.event.GlobalEventManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Long-press menu of a chat message (both sides): Copy for a text, Revoke for a message the user
 * sent. A revoke that the IM accepts hands the listener the notice replacing the message, a
 * refused one hands it null.
 */
public class MenuPopup extends PopupWindow {
    private final IMMessage message;
    private OnMenuActionListener listener;

    public enum MenuAction {
        Copy, Revoke
    }

    public interface OnMenuActionListener {
        void onMenuAction(MenuAction action, Object data);
    }

    /**
     * Actions depend on the message's state when the popup is built; a message that is neither
     * text nor a successfully sent outgoing one yields an empty row.
     */
    public MenuPopup(Context context, ChatMessageItem<IMMessage> item) {
        super(context);
        message = item.getMessage();
        LinearLayout row = new LinearLayout(context);
        if (message.getMsgType() == MsgTypeEnum.text) {
            addAction(row, "复制", MenuAction.Copy);
        }
        // Revoke is offered only for outgoing messages whose send succeeded, so a message still
        // sending or one that failed offers none.
        if (message.getDirect() == MsgDirectionEnum.Out && message.getStatus() == MsgStatusEnum.success) {
            addAction(row, "撤回", MenuAction.Revoke);
        }
        setContentView(row);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with setFocusable, a tap outside dismisses the popup.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addAction(LinearLayout row, String label, MenuAction action) {
        TextView view = new TextView(row.getContext());
        view.setText(label);
        view.setPadding(30, 20, 30, 20);
        // Each view captures its own action, so a single handler routes every action.
        view.setOnClickListener(v -> onAction(action));
        row.addView(view);
    }

    private void onAction(MenuAction action) {
        // The popup closes before any result arrives; the revoke callback runs later, after it has
        // gone.
        dismiss();
        // Without a listener, a Revoke tap is dropped entirely and no revoke request is sent.
        if (listener == null) {
            return;
        }
        if (action == MenuAction.Copy) {
            listener.onMenuAction(action, null);
            return;
        }
        // The revoke runs asynchronously in the SDK; exactly one of the three callbacks reports
        // back.
        NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // On success a local notice with chatType "21" is saved and handed over, so the
                // chat can show it in place of the revoked message.
                listener.onMenuAction(action, GlobalEventManager.saveRevokeNotice(message, true));
            }

            @Override
            public void onFailed(int code) {
                // A refusal and an exception look the same to the listener: Revoke with null data.
                listener.onMenuAction(action, null);
            }

            @Override
            public void onException(Throwable exception) {
                listener.onMenuAction(action, null);
            }
        });
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Opens below the anchor view.
        showAsDropDown(anchor);
    }
}
