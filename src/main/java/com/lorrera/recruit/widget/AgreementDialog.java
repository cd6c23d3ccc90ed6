/*
 * Built entirely in the constructor: layout, window setup, text and the button handler.
 */
package com.lorrera.recruit.widget;

import android.app.Activity;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** Shows the service agreement text; closed only by its button. */
public class AgreementDialog extends BaseDialog {

    public AgreementDialog(Activity activity, String word) {
        super(activity, R.style.enp_Alert_Dialog);
        setContentView(R.layout.enp_dialog_agreement);
        initWindow();
        // Not cancelable, so the back key and outside touches leave it open.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_agreementContent)).setText(word);
        findViewById(R.id.tv_agreementOk).setOnClickListener(v -> dismiss());
    }
}
