/*
 * Walks the education form through its save checks in order: school, then degree, then study
 * dates, each missing one toasting its prompt. The degree and date pickers each show two choice
 * dialogs in turn. pick waits for a dialog newer than the one given and clicks one of its rows.
 * Once every field is filled, save_resume goes out and the screen finishes with a success toast.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.R;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ResumeCreateEduActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** Waits for a choice dialog other than the one before and picks row {@code index}. */
    private static AlertDialog pick(AlertDialog before, int index) {
        // The latest dialog stays reachable after it is dismissed, so without comparing against
        // the previous one, pick could click an old dialog again.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        return dialog;
    }

    @Test
    public void checksTheFormThenSavesTheEntryAndCloses() {
        // get_code supplies the degree choices; code 4, 本科, is what is later sent as degree.
        backend.answer("get_code", "{'success':true,'data':[{'code':'4','name':'本科'}]}");
        backend.answer("save_resume", "{'success':true}");
        ResumeCreateEduActivity activity = Robolectric.buildActivity(ResumeCreateEduActivity.class).setup().get();
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("请填写学校名称", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_eduSchool)).setText("重庆大学");
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("请选择学历", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_educationArea).performClick();
        // The inner pick takes row 0 of the first dialog; the outer one waits for the second
        // dialog and takes its row 0, giving 本科 · 本科.
        pick(pick(null, 0), 0);
        assertEquals("本科 · 本科", ((TextView) activity.findViewById(R.id.tv_eduEducation)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_eduMajor)).setText("计算机");
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("请选就读时间", ShadowToast.getTextOfLatestToast());

        // Captured before opening the date picker, so the first pick skips past the degree
        // dialogs.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.rl_eduStartTime).performClick();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Start years run from 60 years ago, end years from the chosen start.
        pick(pick(last, 2015 - (thisYear - 60)), 4);
        // The end list starts at the chosen 2015, so index 4 is 2019. The sent dates take fixed
        // months and days: 2015-09-01 and 2019-06-30.
        activity.findViewById(R.id.tv_right).performClick();

        BackendStandIn.Call call = backend.last("save_resume");
        assertEquals("edu", call.params.get("part"));
        assertEquals("重庆大学", call.params.get("school"));
        assertEquals("计算机", call.params.get("major_desc"));
        // degree is sent as the code 4, not the label.
        assertEquals("4", call.params.get("degree"));
        assertEquals("2015-09-01", call.params.get("start_time"));
        assertEquals("2019-06-30", call.params.get("end_time"));
        // The request is already recorded at the tap, while finishing follows the reply and so is
        // awaited.
        Backend.await(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }
}
