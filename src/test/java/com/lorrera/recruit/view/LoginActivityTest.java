/*
 * Tests the company LoginActivity in password mode and in SMS-code mode. login fills the account
 * and password fields and taps login. Results are read from the company_login parameters the
 * Backend rule recorded, the screen started next, UserSession and the latest dialog's message.
 * Password logins send part of an MD5 hash with login_type 1, while code logins send the code as
 * typed with login_type 2.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public Backend backend = new Backend();

    private LoginActivity login(String account, String password) {
        // Each call builds a new activity in the default password mode.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
        return activity;
    }

    /** The latest dialog's message, "" when there is none or it has none (the loading dialog). */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without a tv_message view gives null here, which the next line turns into "".
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void passwordLoginSendsTheHashedPasswordAndOpensTheCompanyMainScreen() {
        // rong_data carries the IM identifier and signature a successful login receives.
        backend.answer("company_login", "{'success':true,'data':{'token':'tk1','account_id':'9','company_name':'甲公司',"
                + "'pub_job_count':'2','rong_data':{'qcloud_identifier':'hr9','qcloud_usersig':'sig'}}}");
        LoginActivity activity = login("hr01", "secret1");

        // md5("secret1") = e52d98c459819a11775936d8dfbb7929; characters 8-23 are sent.
        assertEquals("5946838200f7e285", backend.last("company_login").params.get("password"));
        assertEquals("1", backend.last("company_login").params.get("login_type"));
        // Finishing signals that the reply was handled and the main screen has been started.
        Backend.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tk1", UserSession.getToken());
        assertEquals("甲公司", UserSession.getCompanyName());
    }

    @Test
    public void aRejectedPasswordShowsTheServersMessageAndATooShortOneIsNotSent() {
        // A five-character password fails the 6 to 18 length check before any request is built, so
        // the backend records no calls.
        LoginActivity activity = login("hr01", "12345");
        assertEquals("请输入长度为6-18位的密码", dialogMessage());
        assertTrue(backend.calls().isEmpty());

        backend.answer("company_login", "{'success':false,'code':-1,'msg':'账号或密码错误','data':{}}");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrongpass");
        activity.findViewById(R.id.tv_login).performClick();
        backend.last("company_login");
        // The server's msg is shown in the dialog once the reply is handled.
        Backend.await(() -> "账号或密码错误".equals(dialogMessage()));
        assertFalse(activity.isFinishing());
        // The token stays "" after a rejected login.
        assertEquals("", UserSession.getToken());
    }

    @Test
    public void smsLoginAsksForACodeThenSendsItUnhashed() {
        backend.answer("send_auth_code", "{'success':true,'data':{}}");
        // Login type 2 opens the screen in SMS-code mode.
        Intent intent = new Intent().putExtra("intent_key_login_type", 2);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_account)).setText("13800000000");
        TextView getCode = activity.findViewById(R.id.tv_getCode);
        getCode.performClick();
        assertEquals("13800000000", backend.last("send_auth_code").params.get("mobile_phone"));
        // The code button is disabled once the code request's reply is handled; waiting for that
        // keeps the login click from racing the reply.
        Backend.await(() -> !getCode.isEnabled());

        ((EditText) activity.findViewById(R.id.et_password)).setText("4321");
        activity.findViewById(R.id.tv_login).performClick();
        // In code mode the four-digit code is sent as typed, without the hashing used for
        // passwords.
        assertEquals("4321", backend.last("company_login").params.get("password"));
        assertEquals("2", backend.last("company_login").params.get("login_type"));
    }
}
