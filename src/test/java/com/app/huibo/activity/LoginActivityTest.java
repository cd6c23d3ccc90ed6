/*
 * Robolectric tests of the login screen, with Backend answering loginnew. login builds the
 * activity, fills in the account and password, and taps the login button. dialogText reads a view
 * from the latest showing dialog. The tests check what a successful login stores and opens, a
 * login while another account's main screen exists, field checks and a refused login, the
 * second-check dialog that resends the login, and one-key login on a phone with no number.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.huibo.R;
import com.app.huibo.utils.AppPreferences;
import com.lorrera.stub.backend.BackendStandIn;
import com.lorrera.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * MainActivity.instance is static and outlives a test, so every test starts with no main
     * screen unless it sets one itself.
     */
    @Before
    public void noMainScreenYet() {
        MainActivity.instance = null;
    }

    static LoginActivity login(Intent intent, String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is showing or the view is absent, so await loops can poll it
        // safely before the dialog appears.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void accountAndPasswordLogInToTheMainScreen() {
        // has_resume '1' should set the resume flag, and mobile_phone should become the stored
        // phone.
        backend.answer("loginnew", "{'success':true,'data':{'user_name':'张三','token':'tk1','has_resume':'1',"
                + "'is_open':'1','mobile_phone':'13800000000','rong_data':{'qcloud_identifier':'p1','qcloud_usersig':'s1'}}}");
        LoginActivity activity = login(new Intent(), "zhangsan", "pw123456");

        BackendStandIn.Call call = backend.last("loginnew");
        assertEquals("zhangsan", call.params.get("username"));
        assertEquals("pw123456", call.params.get("pwd"));
        // Waits for the activity to finish before reading which screen it started.
        Backend.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tk1", AppPreferences.getTokens());
        assertTrue(AppPreferences.isResumeFlag());
        assertEquals("13800000000", AppPreferences.getPhone());
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherAccountStartsTheMainScreenAfreshThoughOneIsOpen() {
        // An existing main screen and a stored username "lisi". Logging in as "zhangsan" must
        // still start the main screen and replace the stored name.
        MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
        AppPreferences.setUsername("lisi");
        backend.answer("loginnew", "{'success':true,'data':{'token':'tk3'}}");
        LoginActivity activity = login(new Intent(), "zhangsan", "pw123456");
        Backend.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("zhangsan", AppPreferences.getUsername());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndEmptyFieldsAreNotSent() {
        // An empty password is caught locally with a toast, and no request reaches the backend.
        LoginActivity activity = login(new Intent(), "zhangsan", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.calls().isEmpty());

        // A success-false answer carries the server's message, which must appear in the dialog.
        // The activity stays open and no token is stored.
        backend.answer("loginnew", "{'success':false,'code':'-1','msg':'账号或密码错误'}");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.tv_login).performClick();
        // Used here only to confirm the resent request was made.
        backend.last("loginnew");
        Backend.await(() -> "账号或密码错误".equals(dialogText(R.id.tv_message)));
        assertFalse(activity.isFinishing());
        assertEquals("", AppPreferences.getTokens());
    }

    @Test
    public void aSecondCheckResendsTheLoginAndTheSwitchTagOpensTheMainScreenAsANewTask() {
        // Code '4' asks for a second check. The dialog shows the user name with its first
        // character masked, "zhangsan" becoming "*hangsan", and no token is stored yet.
        backend.answer("loginnew", "{'success':true,'code':'4','data':{'user_name':'zhangsan','token':'check1'}}");
        // This extra marks the login as coming from the app switch, which the final assertion ties
        // to FLAG_ACTIVITY_CLEAR_TASK.
        Intent intent = new Intent().putExtra("comeFromThatActivity", "AppSwitchHelper");
        LoginActivity activity = login(intent, "zhangsan", "pw123456");
        Backend.await(() -> "*hangsan".equals(dialogText(R.id.tv_verifyUser)));
        assertEquals("", AppPreferences.getTokens());

        backend.answer("loginnew", "{'success':true,'data':{'user_name':'zhangsan','token':'tk2'}}");
        // Confirming resends loginnew with checkType "1", the first answer's token as check_token,
        // and the same password.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_verifyConfirm).performClick();
        Backend.await(activity::isFinishing);
        BackendStandIn.Call resent = backend.last("loginnew");
        assertEquals("1", resent.params.get("checkType"));
        assertEquals("check1", resent.params.get("check_token"));
        assertEquals("pw123456", resent.params.get("pwd"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("tk2", AppPreferences.getTokens());
    }

    @Test
    public void oneKeyLoginOnAPhoneWithNoNumberSaysItIsNotAvailable() {
        // Built with no intent, and no backend answer is needed; the tap alone must give the
        // not-available toast.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tv_oneKeyLogin).performClick();
        assertEquals("一键登录不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
