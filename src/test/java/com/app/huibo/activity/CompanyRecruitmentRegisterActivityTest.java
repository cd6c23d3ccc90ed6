/*
 * Checks the company registration form in three stages. First, each invalid field is refused with
 * its own toast and no request, checked in the order account, password, company name, contact.
 * Then a failed register_company call shows the server's message, and a successful one sends the
 * fields, finishes the activity and opens the download page. Each invalid case changes a single
 * field from an otherwise valid set, so the toast can only come from that field's check.
 */
package com.app.huibo.activity;

import static com.app.huibo.activity.FootPrintActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.app.huibo.R;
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
public class CompanyRecruitmentRegisterActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Fills all four fields and presses submit. Callers then read the latest toast or the recorded
     * request.
     */
    private static void fill(CompanyRecruitmentRegisterActivity activity, String account, String password, String company, String contact) {
        ((EditText) activity.findViewById(R.id.et_companyAccountName)).setText(account);
        ((EditText) activity.findViewById(R.id.et_companyAccountPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.et_companyName)).setText(company);
        ((EditText) activity.findViewById(R.id.et_companyContact)).setText(contact);
        activity.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void checksEachFieldInOrderThenRegistersAndOpensTheDownloadPage() {
        CompanyRecruitmentRegisterActivity activity = Robolectric.buildActivity(CompanyRecruitmentRegisterActivity.class).setup().get();
        // A two-character account is one short of the minimum of three that the toast asks for.
        fill(activity, "ab", "123456", "重庆某某有限公司", "张三");
        assertEquals("请输入3~30位的企业账号", ShadowToast.getTextOfLatestToast());
        // A five-digit password falls below the six-character minimum.
        fill(activity, "abc", "12345", "重庆某某有限公司", "张三");
        assertEquals("请输入6~18位的登录密码", ShadowToast.getTextOfLatestToast());
        // This company name is shorter than the six-character minimum, while the account and
        // password are now valid.
        fill(activity, "abc", "123456", "重庆公司", "张三");
        assertEquals("请输入6-20位的公司名称", ShadowToast.getTextOfLatestToast());
        // A contact made only of spaces is refused, as if it were trimmed to empty before the
        // length check.
        fill(activity, "abc", "123456", "重庆某某有限公司", "  ");
        assertEquals("请输入1~10位的联系人", ShadowToast.getTextOfLatestToast());
        // Idles the looper so that any request queued by the four clicks would have run before the
        // zero count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(backend, "register_company"));

        backend.answer("register_company", "{'success':false,'msg':'账号已存在'}");
        // An account padded with spaces passes validation. The failing answer's msg is shown as
        // the toast.
        fill(activity, " abc ", "123456", "重庆某某有限公司", "张三");
        Backend.await(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));

        backend.answer("register_company", "{'success':true}");
        fill(activity, "abc", "123456", "重庆某某有限公司", "张三");
        BackendStandIn.Call call = backend.last("register_company");
        // The params are read from the last recorded call: the account as user_id, the company
        // name and the contact as link_man.
        assertEquals("abc", call.params.get("user_id"));
        assertEquals("重庆某某有限公司", call.params.get("company_name"));
        assertEquals("张三", call.params.get("link_man"));
        // On success the activity finishes and starts CompanyRecruitmentDownActivity.
        Backend.await(activity::isFinishing);
        assertEquals(CompanyRecruitmentDownActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
