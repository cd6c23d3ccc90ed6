/*
 * Checks NetWorkRequestUtils.request end to end against the Backend rule. The tests confirm that
 * parameters reach the server and that the callback gets the raw reply text. A backend that is
 * down still yields a JSON failure reply, and a session-expired code clears UserSession and starts
 * LoginActivity. send blocks until the callback has set reply, so the assertions that follow
 * always see a finished request.
 */
package com.lorrera.recruit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorrera.recruit.view.LoginActivity;
import com.lorrera.testing.Backend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetWorkRequestUtilsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Set only by the callback; it stays null until a reply arrives, which is the condition send
     * waits on.
     */
    private String reply;

    private void send(Activity activity, String api, Map<String, String> params) {
        // The activity may be null when the test needs no screen to be opened.
        NetWorkRequestUtils.request(activity, api, params, result -> reply = result);
        Backend.await(() -> reply != null);
    }

    @Test
    public void aRequestReachesTheBackendWithItsParametersAndTheCallbackGetsTheReply() throws Exception {
        backend.answer("delay_job", "{'success':true,'data':{'day':'7'}}");
        Map<String, String> params = new HashMap<>();
        params.put("delay_day", "7");

        // A query string can ride on the api name after "&": the backend sees job_id 3 from the
        // name alongside delay_day 7 from the map.
        send(null, "delay_job&job_id=3", params);

        assertEquals("3", backend.last("delay_job").params.get("job_id"));
        assertEquals("7", backend.last("delay_job").params.get("delay_day"));
        assertEquals("7", new JSONObject(reply).getJSONObject("data").getString("day"));
    }

    @Test
    public void aRequestWhileTheBackendIsDownGetsTheNetworkFailureReply() throws Exception {
        // With the backend stopped, the request fails at the network level and no server reply
        // exists.
        backend.stop();

        send(null, "get_jobs", new HashMap<>());

        JSONObject json = new JSONObject(reply);
        assertFalse(json.getBoolean("success"));
        // The callback still receives JSON rather than nothing: success false plus this fixed code
        // and message.
        assertEquals(-946503, json.getInt("code"));
        assertEquals("网络不给力呀,请检查网络后重试", json.getString("msg"));
    }

    @Test
    public void aSessionExpiredReplyClearsTheSessionAndOpensLogin() throws Exception {
        // This reply carries code -3 and a message asking the user to log in again.
        backend.answer("get_jobs", "{'success':false,'code':-3,'msg':'请重新登录'}");
        // A token is stored first so the test can see it cleared to "".
        UserSession.setToken("t1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        send(activity, "get_jobs", new HashMap<>());

        assertEquals(-3, new JSONObject(reply).getInt("code"));
        assertEquals("", UserSession.getToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
