/*
 * Tests the feedback screen from empty text to a sent report. An empty submission is refused with
 * a toast and sends nothing. Uploaded pictures arrive through onActivityResult, and deleting the
 * first one moves the second into its slot. The final callback_advise request carries the text and
 * only the picture URLs that remain.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.FootPrintActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.huibo.R;
import com.app.huibo.utils.PhotoPicker;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Feeds a crop result straight into onActivityResult. Its image_data extra is a JSON object
     * whose url field names the uploaded picture. Successive calls fill successive slots, so u1
     * lands in slot one and u2 in slot two.
     */
    private static void uploaded(FeedBackActivity activity, String url) {
        activity.onActivityResult(PhotoPicker.CROP_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("image_data", "{\"url\":\"" + url + "\"}"));
    }

    @Test
    public void asksForTextThenSendsItWithThePicturesLeft() {
        backend.answer("callback_advise", "{'success':true}");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
        // Idling first ensures that no request was queued behind the refused click.
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(backend, "callback_advise"));

        uploaded(activity, "u1");
        uploaded(activity, "u2");
        // The toast count is captured here to show that the delete adds no toast.
        int toasts = ShadowToast.shownToastCount();
        // Deleting the first picture moves the second one up, silently.
        activity.findViewById(R.id.iv_delOne).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("u2", activity.findViewById(R.id.iv_imageOne).getTag());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_delTwo).getVisibility());

        ((EditText) activity.findViewById(R.id.et_feedBack)).setText("很好用");
        activity.findViewById(R.id.tv_save).performClick();
        BackendStandIn.Call call = backend.last("callback_advise");
        assertEquals("很好用", call.params.get("content"));
        // Only u2 is sent, because u1 was deleted before submitting.
        assertEquals("u2", call.params.get("pictures"));
        // The success toast is read only after the activity finishes, so the wait and the toast
        // check cover the same outcome.
        Backend.await(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
