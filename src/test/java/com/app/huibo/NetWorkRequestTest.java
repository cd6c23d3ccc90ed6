/*
 * Robolectric tests that drive NetWorkRequest.request against the Backend rule. Each test scripts
 * replies by API name and sends through the send helper. It then checks the parameters the backend
 * recorded and the reply string the callback received.
 */
package com.app.huibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.huibo.activity.LoginActivity;
import com.app.huibo.utils.AppPreferences;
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
public class NetWorkRequestTest {
    @Rule
    public Backend backend = new Backend();

    private String reply;

    /**
     * Blocks until the callback has stored a reply; reply starts out null because JUnit makes a
     * fresh instance for each test.
     */
    private void send(Activity activity, String api, Map<String, String> params) {
        NetWorkRequest.request(activity, api, params, result -> reply = result);
        Backend.await(() -> reply != null);
    }

    @Test
    public void aRequestReachesTheBackendWithItsParametersAndTheCallbackGetsTheReply() throws Exception {
        backend.answer("job_recommend", "{'success':true,'data':[{'job_flag':'j1'}]}");
        Map<String, String> params = new HashMap<>();
        params.put("page_pageno", "2");

        // The API string carries a query suffix, yet the backend records the call under
        // job_recommend with sort among its parameters, beside the map's page_pageno. No activity
        // is needed for a plain request.
        send(null, "job_recommend&sort=1", params);

        assertEquals("1", backend.last("job_recommend").params.get("sort"));
        assertEquals("2", backend.last("job_recommend").params.get("page_pageno"));
        assertEquals("j1", new JSONObject(reply).getJSONArray("data").getJSONObject(0).getString("job_flag"));
    }

    @Test
    public void aRequestWhileTheBackendIsDownGetsTheNetworkFailureReply() throws Exception {
        backend.stop();

        send(null, "job_recommend", new HashMap<>());

        // With the backend stopped the callback still fires, with a reply made on the device whose
        // code is the value asserted here.
        assertEquals(-946503, new JSONObject(reply).getInt("code"));
    }

    @Test
    public void aSessionExpiredReplyClearsTheUserAndOpensLogin() throws Exception {
        backend.answer("my_resume", "{'success':false,'code':-3,'msg':'请重新登录'}");
        AppPreferences.setTokens("t1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        send(activity, "my_resume", new HashMap<>());

        // The -3 reply is still handed to the callback, and in addition the stored tokens are
        // emptied and the given activity starts LoginActivity.
        assertEquals(-3, new JSONObject(reply).getInt("code"));
        assertEquals("", AppPreferences.getTokens());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
