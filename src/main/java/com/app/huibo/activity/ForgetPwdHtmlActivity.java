/*
 * Loads a password-recovery web page from the "url" intent extra in a WebView with JavaScript
 * enabled. Page alerts appear as native dialogs, and a failed load is replaced by a small inline
 * error page. initViews must run before initWebView so that the title bar exists when the title is
 * set.
 */
package com.app.huibo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.huibo.R;

public class ForgetPwdHtmlActivity extends BaseActivity {

    private WebView webView = null;

    // 加载失败显示的默认页面
    private String errorPageHtml = "<div style=color:#999893;text-align:center;line-height:300px;font-size:20px>Page not find!</div>";

    private void initWebView() {

        setTitleText("找回密码");

        String url = getIntent().getStringExtra("url");

        webView = (WebView) findViewById(R.id.webview);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPwdHtmlActivity.this);

                builder.setTitle("提示");

                builder.setMessage(message);

                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                builder.create().show();

                return true;

            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing page is replaced with errorPageHtml, rendered as UTF-8 HTML.
                view.loadData(errorPageHtml, "text/html", "UTF-8");
            }

        });

        webView.loadUrl(url);

    }

    private void initViews() {

        initTitleBar();

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

    }

    @Override
    public void onBackClick() {

        super.onBackClick();

        finish();

    }

    /**
     * Suppresses lint's warning about enabling JavaScript in initWebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pwd);

        initViews();

        initWebView();

    }

}
