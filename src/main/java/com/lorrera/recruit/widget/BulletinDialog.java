/*
 * Fills a fixed bulletin layout from three strings given once, at construction. The close label is
 * its only control and just dismisses the dialog.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** Shows a bulletin: title, content and its source line. */
public class BulletinDialog extends BaseDialog {

    public BulletinDialog(Activity activity, String content, String title, String source) {
        super(activity, R.style.enp_Alert_Dialog);
        // The layout must be set before the findViewById calls below, or they would find nothing
        // to fill.
        setContentView(R.layout.enp_dialog_bulletin);
        initWindow();
        ((TextView) findViewById(R.id.tv_bulletinTitle)).setText(title);
        ((TextView) findViewById(R.id.tv_bulletinContent)).setText(content);
        ((TextView) findViewById(R.id.tv_bulletinSource)).setText(source);
        findViewById(R.id.tv_bulletinClose).setOnClickListener(v -> dismiss());
    }
}
