/*
 * Robolectric tests of the web screen. It loads its "url" extra and, for pages on the backend's
 * own host, exposes a WebJsBridge under the JavaScript name "AndroidLocalInstance". The tests call
 * bridge methods directly and check the dial intent, the result returned on releasing a position,
 * and the pay request with its answer to the page. They also check that another host's links go to
 * the browser and that its pages get no bridge.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.UrlConfig;
import com.lorrera.recruit.utils.WebJsBridge;
import com.lorrera.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void loadsItsUrlAndThePagesBridgeCallsRunTheirActions() {
        String url = UrlConfig.getBaseUrl() + "pub_job";
        X5WebViewActivity activity = Robolectric.buildActivity(X5WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The interface object the page would call is fetched by its JavaScript name.
        WebJsBridge bridge = (WebJsBridge) shadowOf(web).getJavascriptInterface("AndroidLocalInstance");

        bridge.callPhone("13800000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        // The job id "j7" comes back as the "result" extra with RESULT_OK, and the screen
        // finishes.
        bridge.releasePosition("j7", "[]", "0");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("j7", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void anotherSitesPagesGetNoBridgeAndItsLinksLeaveForTheBrowser() {
        X5WebViewActivity own = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent().putExtra("url", UrlConfig.getBaseUrl() + "pub_job")).setup().get();
        WebView web = own.findViewById(R.id.mWebView);
        // true means the web view does not load the other host's page itself; an ACTION_VIEW
        // intent is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page"));
        Intent browser = shadowOf(own).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        X5WebViewActivity foreign = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent().putExtra("url", "https://other.example/page")).setup().get();
        // A page opened on another host has no bridge at all.
        assertNull(shadowOf((WebView) foreign.findViewById(R.id.mWebView)).getJavascriptInterface("AndroidLocalInstance"));
    }

    @Test
    public void aWeChatPayOrderFromThePageAnswersUnpaid() {
        backend.answer("hr_weixin_pay", "{'success':true,'data':{'order_id':'7','prepay_id':'p1'}}");
        X5WebViewActivity activity = Robolectric.buildActivity(X5WebViewActivity.class,
                new Intent().putExtra("url", UrlConfig.getBaseUrl() + "pay")).setup().get();
        WebView web = activity.findViewById(R.id.mWebView);
        ((WebJsBridge) shadowOf(web).getJavascriptInterface("AndroidLocalInstance")).studyWeChatPay("7");
        // The order id the page passed is sent to hr_weixin_pay.
        assertEquals("7", backend.last("hr_weixin_pay").params.get("order_id"));
        // The page is then told the order is unpaid through verifySuccess(0).
        Backend.await(() -> "javascript:verifySuccess(0)".equals(shadowOf(web).getLastLoadedUrl()));
    }
}
