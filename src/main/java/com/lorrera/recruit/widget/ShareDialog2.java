/*
 * Builds two rows in the constructor: "分享" hands text to the Android share chooser, and "复制链接"
 * puts the link on the clipboard. Title, link and description are fixed at construction. hrShare
 * is read when the share row is tapped, so setHrShare may follow the constructor.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.huibo.utils.ToastUtils;

/**
 * Shares a page (title, link, description, image) or a poster image URL: through the system
 * share sheet, or by copying the link. An HR share also carries the description.
 */
public class ShareDialog2 extends ListDialog {

    private final Activity activity;
    private final String title, link, desc;
    private boolean hrShare;

    public ShareDialog2(Activity activity, String imgUrl) {
        // Poster form: the image URL becomes both the link and the image, with no title or
        // description.
        this(activity, "", "", imgUrl, "", imgUrl);
    }

    public ShareDialog2(Activity activity, String type, String title, String link, String desc, String imgUrl) {
        super(activity, "分享到");
        this.activity = activity;
        this.title = title;
        // An empty link falls back to the image URL, which nothing else here uses.
        this.link = TextUtils.isEmpty(link) ? imgUrl : link;
        this.desc = desc;
        addItem("分享", this::shareText);
        addItem("复制链接", this::copyLink);
    }

    public void setHrShare(boolean hrShare) {
        this.hrShare = hrShare;
    }

    private void shareText() {
        // For example, title "T", desc "D" and link "L" give "T\nD\nL" with hrShare on and "T\nL"
        // with it off. An empty title gives just "L".
        String text = (TextUtils.isEmpty(title) ? "" : title + "\n") + (hrShare && !TextUtils.isEmpty(desc) ? desc + "\n" : "") + link;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }

    private void copyLink() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The title is the clip's label; only the link is copied.
        clipboard.setPrimaryClip(ClipData.newPlainText(title, link));
        ToastUtils.show("已复制");
    }
}
