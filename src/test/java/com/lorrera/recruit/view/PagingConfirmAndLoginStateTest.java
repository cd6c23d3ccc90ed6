/*
 * Three checks that set canned backend answers, build a screen, and assert on views and on request
 * counts. The first checks that a list whose page says there is no next page shows an end footer
 * that requests nothing more. The second checks that cancelling the delete confirm sends no
 * delete. The third checks that a stored token on its own is not treated as logged in until the
 * session flag is set.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.recruit.widget.LoginDialog;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** XListView's paging state, ConfirmDialog's cancel, and UserSession's logged-in state, as screens use them. */
@RunWith(RobolectricTestRunner.class)
public class PagingConfirmAndLoginStateTest {
    /**
     * The rule holds the canned answers and records every request; the tests read that record
     * through count.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Counts every recorded request to one api since the rule began, so the initial list load is
     * included in the total.
     */
    private long count(String api) {
        return backend.calls().stream().filter(call -> api.equals(call.api)).count();
    }

    @Test
    public void aShortPageEndsTheListAndTheFooterLoadsNoMore() {
        backend.answer("get_invite_list", "{'success':true,'time':'t1','page':{'page_isnextpage':false},'data':{'list':["
                + "{'id':'i1','invite_id':'i1','resume_id':'r1','user_name':'李四','station':'销售代表','status':'1'}]}}");
        InterviewManagerActivity activity = Robolectric.buildActivity(InterviewManagerActivity.class).setup().get();
        // Waits for the single invite to reach the adapter before laying out; otherwise the footer
        // may not show its end state yet.
        Backend.await(() -> activity.adapter.getCount() == 1);
        ManageUi.layout(activity);
        TextView footer = activity.findViewById(R.id.tv_xlistviewFooter);
        assertEquals("没有更多了", footer.getText().toString());

        // A click on the footer after the list has ended must not fetch another page, so the count
        // stays at the one initial load.
        footer.performClick();
        ManageUi.idle();
        assertEquals(1, count("get_invite_list"));
    }

    @Test
    public void cancellingTheDeleteDialogKeepsTheJob() {
        backend.answer("get_jobs", "{'success':true,'time':'t1','page':{'page_isnextpage':false},'data':{'pub_count':'0',"
                + "'not_pass_count':'0','stop_count':'1','job_list':[{'job_id':'j1','station':'销售代表'}]}}");
        PositionManagementActivity activity = Robolectric.buildActivity(PositionManagementActivity.class).setup().get();
        // The stopped tab reloads with get_type 2, and the same canned get_jobs answer serves that
        // request.
        activity.findViewById(R.id.tv_tab2).performClick();
        ManageUi.call(backend, "get_jobs", "get_type", "2");
        Backend.await(() -> {
            // Layout is redone on each poll because the row views exist only after the adapter is
            // filled and the list is measured.
            ManageUi.layout(activity);
            return activity.findViewById(R.id.tv_rowAction1) != null;
        });
        activity.findViewById(R.id.tv_rowAction1).performClick();
        ManageUi.idle();
        // The latest dialog is the confirm opened by the row's first action; this taps its cancel
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        ManageUi.idle();
        assertEquals(0, count("delete_job"));
        // Laying out again shows that the row is still listed after the dialog closed.
        ManageUi.layout(activity);
        assertEquals("销售代表", ((TextView) activity.findViewById(R.id.tv_rowTitle)).getText().toString());
    }

    @Test
    public void aTokenWithoutACompanyAccountIsNotLoggedIn() {
        // Only a token is set, and the logged-in flag is left unset.
        UserSession.setToken("tk1");
        WhoLookMeActivity activity = Robolectric.buildActivity(WhoLookMeActivity.class).setup().get();

        activity.findViewById(R.id.tv_generalizeOrIssuePosition).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Drains every started intent; none of them may be the web view, because the publish
        // action must stop at the login dialog.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(X5WebViewActivity.class.getName(), started.getComponent().getClassName());
        }

        // Once the flag is set, the same click opens the web view.
        UserSession.setLoggedIn(true);
        activity.findViewById(R.id.tv_generalizeOrIssuePosition).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), publish.getComponent().getClassName());
    }
}
