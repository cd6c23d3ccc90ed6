/*
 * Static helpers that the screen tests share to run the paused main looper, force a layout, and
 * reach the latest dialog, the latest popup picker and the recorded backend requests. Every click
 * helper calls idle() afterwards, so work posted by the click has run before the test asserts.
 * row, message, confirm and pick all act on whatever dialog or popup was shown last, so a test
 * must open the one it means just before calling them.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the company-screen tests do with dialogs, pickers and requests. */
final class ManageUi {

    private ManageUi() {
    }

    /**
     * Runs every task queued on the main looper, so handlers posted by clicks or callbacks take
     * effect before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out now, so list rows exist as children. */
    static void layout(Activity activity) {
        // An exact 480 by 800 measure and layout on the decor view makes adapters create their row
        // views without a real window, so findViewById can reach them.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the latest list dialog that reads text. */
    static void row(String text) {
        LinearLayout items = (LinearLayout) dialog().findViewById(R.id.ll_listItems);
        // Rows are matched by their whole text and the first match wins; each child is cast to
        // TextView, so a child of any other type throws.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Failing here, rather than returning quietly, reports which label was absent from the
        // list.
        fail("no row " + text);
    }

    /** The latest dialog's message, "" when it has none (e.g. a loading dialog). */
    static String message() {
        TextView message = (TextView) dialog().findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    static void confirm() {
        dialog().findViewById(R.id.tv_confirm).performClick();
        idle();
    }

    /** Picks the row at index of the latest wheel picker and confirms. */
    static void pick(int index) {
        // The picker must already be open, because getLatestPopupWindow returns the most recent
        // popup the application showed.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) content.findViewById(R.id.np_first)).setValue(index);
        // The value is set directly on the NumberPicker with no scrolling, and the confirm click
        // then reads it.
        content.findViewById(R.id.tv_pickerConfirm).performClick();
        idle();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The request to api whose key is value, waiting for it. */
    static BackendStandIn.Call call(Backend backend, String api, String key, String value) {
        // A one-element array lets the lambda store the match, because a captured local must be
        // effectively final.
        BackendStandIn.Call[] found = new BackendStandIn.Call[1];
        Backend.await(() -> {
            // Each poll scans the whole call list and keeps the last match, so when requests
            // repeat, the most recently recorded one is returned.
            for (BackendStandIn.Call c : backend.calls()) {
                // equals is called on the arguments, so a request that lacks the param is simply
                // no match, while a null api or value throws.
                if (api.equals(c.api) && value.equals(c.params.get(key))) {
                    found[0] = c;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
