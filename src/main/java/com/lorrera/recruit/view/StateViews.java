/*
 * Shared helper that switches one state view between loading, message and hidden.
 */
package com.lorrera.recruit.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrera.recruit.R;

/** Draws the state view of enp_layout_state_view for BaseActivity and BaseFragment. */
final class StateViews {

    private StateViews() {
    }

    /**
     * State 1 shows the spinner and the fixed loading text, state 2 hides the whole view, and any
     * other value shows the tip with no spinner; for example, show(v, 0, null) shows the fallback
     * text, because isEmpty treats null as empty.
     */
    static void show(View stateView, int state, String tip) {
        stateView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        stateView.findViewById(R.id.pb_loading).setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        TextView text = (TextView) stateView.findViewById(R.id.tv_loadingMsg);
        text.setText(state == 1 ? "正在加载..." : TextUtils.isEmpty(tip) ? "暂无信息" : tip);
    }
}
