/*
 * Creates a WebView in code as the whole content and loads the url extra; a missing extra leaves
 * the view blank.
 */
package com.app.huibo.activity;

import android.os.Bundle;
import android.webkit.WebView;

/** Job-seeker web page screen: shows the page given in the extra "url". */
public class X5WebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
