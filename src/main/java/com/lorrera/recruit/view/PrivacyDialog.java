/*
 * Shows a modal privacy-consent dialog whose text carries two tappable titles, each opening
 * PrivacyContentActivity with a privacy_type extra of "service" or "privacy". onCreate inflates
 * the layout, blocks cancelling and outside touches, then builds the linked text and wires the
 * agree and refuse buttons. A click only reports a boolean to the ResultListener; the dialog never
 * closes itself, so the listener decides what happens next.
 */
package com.lorrera.recruit.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.LinkSpan;
import com.lorrera.recruit.widget.BaseDialog;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    private ResultListener listener;
    /**
     * Kept from the constructor and used instead of getContext() to start the policy activities.
     */
    private Context context;

    public PrivacyDialog(Context context) {
        super(context, R.style.enp_Alert_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enp_dialog_privacy);
        initWindow();
        // Together with the empty onBackPressed, these leave the two buttons as the only way to
        // respond.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initPrivacyText();
    }

    private void initPrivacyText() {
        TextView privacy_tips = (TextView) findViewById(R.id.tv_privacyTips);
        String privacyText = getContext().getString(R.string.enp_privacy_dialog_content);
        SpannableString spannableString = new SpannableString(privacyText);
        LinkSpan servicePolicy = new LinkSpan(ContextCompat.getColor(getContext(), R.color.enp_base_color));
        servicePolicy.setOnClickAction(this::openServicePolicy);
        // Each span covers six characters: the four-character title plus its two book-title
        // brackets, located by indexOf in the resource string, which must contain both titles.
        int fromIndex = privacyText.indexOf("《服务协议》");
        spannableString.setSpan(servicePolicy, fromIndex, fromIndex + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        LinkSpan privacyPolicy = new LinkSpan(ContextCompat.getColor(getContext(), R.color.enp_base_color));
        privacyPolicy.setOnClickAction(this::openPrivacyPolicy);
        fromIndex = privacyText.indexOf("《隐私政策》");
        spannableString.setSpan(privacyPolicy, fromIndex, fromIndex + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacy_tips.setText(spannableString);
        // Without LinkMovementMethod the spans are drawn but never receive taps.
        privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_refuse).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    private void openServicePolicy() {
        Intent intent = new Intent(context, PrivacyContentActivity.class);
        intent.putExtra("privacy_type", "service");
        context.startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(context, PrivacyContentActivity.class);
        intent.putExtra("privacy_type", "privacy");
        context.startActivity(intent);
    }

    /**
     * The listener is read at click time, so it may be set before or after show().
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than tv_agree counts as a refusal; only tv_agree and tv_refuse
        // are registered here, and with no listener set a click does nothing.
        if (v.getId() == R.id.tv_agree) {
            if (listener != null) {
                listener.onResult(true);
            }
        } else {
            if (listener != null) {
                listener.onResult(false);
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    public interface ResultListener {
        void onResult(boolean agree);
    }
}
