/*
 * Opens the bind-account screen for a third-party login passed in the param_map extra, fills in
 * phone and code, and submits. The loginnew answer carries code 4 and an empty user_name. The test
 * expects a verification dialog whose user text is only the mask, while the screen stays open.
 */
package com.app.huibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OtherLoginBindAccountActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aSecondCheckForAnAccountWithoutNameAsksWithTheMaskAlone() {
        backend.answer("loginnew", "{'success':true,'code':'4','data':{'user_name':'','token':'tk'}}");
        HashMap<String, String> login = new HashMap<>();
        // thirdtype 3 decides which login name the top hint shows.
        login.put("thirdtype", "3");
        login.put("openid", "o1");
        // putExtra with a HashMap goes through the Serializable overload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherLoginBindAccountActivity.class).putExtra("param_map", login);
        OtherLoginBindAccountActivity activity = Robolectric.buildActivity(OtherLoginBindAccountActivity.class, intent).setup().get();
        assertEquals("绑定后，下次直接使用QQ登录", ((TextView) activity.findViewById(R.id.tv_topHint)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_username)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.et_verificationCode)).setText("1234");
        activity.findViewById(R.id.btn_login).performClick();

        BackendStandIn.Call call = backend.last("loginnew");
        // The openid from the extra and the typed code go out in the same loginnew request.
        assertEquals("o1", call.params.get("openid"));
        assertEquals("1234", call.params.get("vcode"));
        // The wait is for a dialog that contains tv_verifyUser, not just any dialog, so it ends on
        // the verification dialog itself.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_verifyUser) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With an empty user_name, the shown text is the mask "*" alone.
        assertEquals("*", ((TextView) dialog.findViewById(R.id.tv_verifyUser)).getText().toString());
        // The screen stays open until the user answers the dialog.
        assertFalse(activity.isFinishing());
    }
}
