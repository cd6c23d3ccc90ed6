/*
 * Shows a web page in a WebView, taking the URL and the top-bar flag from the launching Intent.
 * The JavaScript bridge is added only for the app's own host, and the WebView is set to keep its
 * cache, databases and geolocation data in private app folders. Picked images take one of two
 * paths. When a page file input fires with no upload business id set, ImageUploadManager shows a
 * chooser and the chosen Uri is returned to the page. Otherwise album or camera results go to a
 * crop screen, and the cropped file is uploaded, with the server's data passed to the page's
 * success function. Background results reach the UI through the Handler, keyed by message code,
 * and the static upload fields carry one upload's context until they are cleared.
 */
package com.lorrera.recruit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.util.MimeTypeEnum;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.librarydemo.GetPhotoAlbumPath;
import com.lorrera.recruit.utils.LogUtil;
import com.lorrera.basic.config.lifecycle.ActivityTracker;
import com.lorrera.recruit.R;
import com.lorrera.recruit.presenter.VerifyManager;
import com.lorrera.recruit.utils.DownLoadUtil;
import com.lorrera.recruit.utils.CommonUtils;
import com.lorrera.recruit.utils.ImageUploadManager;
import com.lorrera.recruit.utils.UrlConfig;
import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.utils.WebJsBridge;
import com.lorrera.recruit.view.ViewContracts.VerifyView;
import com.lorrera.recruit.widget.ConfirmDialog;

import org.json.JSONObject;

public class X5WebViewActivity extends BaseActivity implements VerifyView {
    private WebView webView; //webView
    /**
     * File-input callbacks waiting for an answer; the array form is answered first, and each is
     * nulled once answered, so a request gets one value.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbacks;
    private ProgressBar progressBar;
    private String url;
    private RelativeLayout topBar;
    /**
     * These are static, so their values outlive this activity. They choose the crop screen and the
     * upload parameters, and resetUploadState, the 257 branch and onDestroy clear them.
     */
    public static String uploadBizType = "", uploadBizId = "";
    public static boolean isPosterUpload = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Code 257 carries the upload response JSON. The upload context is cleared before
                // parsing, so a failed parse still leaves it reset.
                if (msg.what == 257) {
                    uploadBizId = "";
                    isPosterUpload = false;
                    uploadBizType = "";
                    String json = (String) msg.obj;
                    if (TextUtils.isEmpty(json)) {
                        dismissLoadingDialog();
                        ToastUtils.show("上传失败");
                    } else {
                        dismissLoadingDialog();
                        JSONObject obj = new JSONObject(json);
                        if (obj.optBoolean("success")) {
                            JSONObject dataObj = obj.optJSONObject("data");
                            // The data object is inlined as a JavaScript literal:
                            // {"success":true,"data":{"id":5}} becomes
                            // javascript:success({"id":5}).
                            webView.loadUrl("javascript:success(" + dataObj.toString() + ")");
                        } else {
                            String msg1 = obj.optString("msg");
                            ToastUtils.show(msg1);
                        }
                    }
                } else if (msg.what == 258) {
                    Uri uri = (Uri) msg.obj;
                    if (uri != null) {
                        if (fileCallbacks != null) {
                            fileCallbacks.onReceiveValue(new Uri[]{uri});
                            fileCallbacks = null;
                        }else if (fileCallback != null) {
                            fileCallback.onReceiveValue(uri);
                            fileCallback = null;
                        }
                    } else {
                        ToastUtils.show("上传图片失败");
                    }
                } else if (msg.what == 513) {
                    progressBar.setProgress(msg.arg1);
                } else if (msg.what == 515) {
                    ToastUtils.show("暂时无法查看");
                    finish();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            super.handleMessage(msg);
        }
    };
    private boolean waitingChooser = false;

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: loadUrl sets topBar's visibility, so initTopbar must run first, and
        // initWebViewSettings needs the webView found in initView.
        setContentView(R.layout.enp_activity_x5webview);
        initTopbar();
        initView();
        initWebViewSettings();
        loadUrl();
        ActivityTracker.addActivity(this);
    }

    private void loadUrl() {
        url = getIntent().getStringExtra("url");
        LogUtil.debug("slin_network_h5", "url: " + url);
        // The bar shows only when show_top is exactly the string "1"; a missing extra gives null
        // and hides it.
        boolean showC = "1".equals(getIntent().getStringExtra("show_top"));
        topBar.setVisibility(showC ? View.VISIBLE : View.GONE);
        // A missing or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onNavigateBack() {
        super.onNavigateBack();
        // Title-bar back goes through onBackPressed, so it steps back through web history before
        // closing.
        onBackPressed();
    }

    private void initTopbar() {
        initTitleBar("汇博企业版", "", true, false, "#ffffff");
        FrameLayout fl1 = (FrameLayout) findView(R.id.frameLayout);
        topBar = (RelativeLayout) findView(R.id.rl_title_bgm);

    }

    /**
     * 方法描述 初始化控件
     */
    private void initView() {
        webView = (WebView) findViewById(R.id.mWebView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // A max of 100 matches the 0–100 range that onProgressChanged reports.
        progressBar.setMax(100);
        Drawable drawable = getResources().getDrawable(R.drawable.enp_x5webview_progress_style);
        progressBar.setProgressDrawable(drawable);
    }

    /**
     * 方法描述 初始化WebView
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebViewSettings() {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewSettings.setSupportZoom(false);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setSupportMultipleWindows(false);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setAppCacheEnabled(true);  //是否启用应用程序缓存api
        webViewSettings.setDatabaseEnabled(true);   //是否启用sql支持
        webViewSettings.setDomStorageEnabled(true); //是否启用dom存储API
        webViewSettings.setJavaScriptEnabled(true); //是否启用js
        webViewSettings.setGeolocationEnabled(true); //是否启用地理定位
        webViewSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webViewSettings.setAppCachePath(
                this.getDir("huiboqiyeh5cache", Context.MODE_PRIVATE).getPath());
        webViewSettings.setDatabasePath(
                this.getDir("huiboqiyeh5databases", Context.MODE_PRIVATE).getPath());
        webViewSettings.setGeolocationDatabasePath(
                this.getDir("huiboqiyeh5geolocation", Context.MODE_PRIVATE)
                        .getPath());
        webViewSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The native bridge is only for the app's own pages; another site's start page runs without it.
        if (UrlConfig.isBaseHost(getIntent().getStringExtra("url"))) {
            webView.addJavascriptInterface(new WebJsBridge(this),("AndroidLocalInstance"));
        }

        // The instance must be created before getInstance is called; otherwise getInstance throws.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本站链接在当前WebView中打开，其他网站交给系统浏览器，不带原生接口
                if (url.startsWith("http") && !UrlConfig.isBaseHost(url)) {
                    CommonUtils.openFile(url, X5WebViewActivity.this);
                    return true;
                }
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
                //也是拦截资源请求的方法，与shouldOverrideUrlLoading不同的是，此方法是WebView主动发起的资源请求的拦截，包括图片，css，js等。
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible while progress is below 100 and is hidden when it reaches
                // 100.
                progressBar.setProgress(newProgress);
                if (progressBar != null && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // The chooser opens only when no business id is pending. Returning true tells the
                // WebView that the app handles the request.
                if (TextUtils.isEmpty(uploadBizId)) {
                    fileCallbacks = filePathCallback;
                    // This flag routes the next onActivityResult to handleChooserResult instead of
                    // the crop and upload path.
                    waitingChooser = true;
                    ImageUploadManager.getInstance().showChooser(X5WebViewActivity.this, fileCallbacks, null, this::resetUploadState);
                }
                return true;
            }

            // Inside this anonymous class, this refers to the WebChromeClient, so this forwarder
            // is what lets this::resetUploadState reach the activity's method.
            private void resetUploadState() {
                X5WebViewActivity.this.resetUploadState();
            }
        });

        // 设置webview的下载监听，当点击 下载链接的标签时，回掉这个下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d("slin_web_net", "onDownloadStart: " + url);
                // Only the URL is used; the user agent, MIME type and length are ignored.
                CommonUtils.openFile(url, X5WebViewActivity.this);
            }
        });

        webView.setOnLongClickListener(this::onWebLongClick);
    }

    private boolean onWebLongClick(View v) {
        // For image hit types, getExtra returns the image URL, which is later saved under the PNG
        // MIME type whatever the source format.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            ConfirmDialog dialog = new ConfirmDialog(this, "保存图片到本地?",2);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    String saveImageUrl = result.getExtra();
                    DownLoadUtil.downloadFile(X5WebViewActivity.this, saveImageUrl, "", MimeTypeEnum.PNG.getMimeType());
                }

                @Override
                public void onCancel() {

                }

            });
            dialog.show();
        }
        // Returning true consumes every long press, image or not, so the WebView's default
        // long-press handling never runs.
        return true;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void showProgress(String message) {
        super.showLoadingDialog(this, message);
    }

    /**
     * 方法描述 点击物理键返回时监听
     *
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void onRpVerifyComplete(boolean isSuccess, String token) {
        // The page's verifySuccess receives 1 or 0; the token is only logged.
        webView.loadUrl("javascript:verifySuccess(" + (isSuccess ? "1" : "0") + ")");
        Log.d("slin X5WebView", "rpVerifyComplete: " + isSuccess + ", " + token);
    }

    public void startVerify(String token) {
        // A new VerifyManager is attached on each call, with this activity as both the context and
        // the VerifyView.
        VerifyManager verifyManager = new VerifyManager();
        verifyManager.attach(this, this);
        verifyManager.verify("", token);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared before handling, so one result consumes one chooser request.
        if (waitingChooser) {
            waitingChooser = false;
            ImageUploadManager.getInstance().handleChooserResult(data, requestCode, resultCode, new ImageUploadManager.PhotoResultListener() {
                @Override
                public void onResult(Uri uri) {
                    if (uri != null) {
                        Message message = new Message();
                        message.what = 258;
                        message.obj = uri;
                        handler.sendMessage(message);
                    } else {
                        ToastUtils.show("上传图片失败");
                    }
                }
            });
        } else {
            // For the album, the returned content Uri is resolved to a path and checked as an
            // image. Then the poster or the plain crop screen is opened with cropRequestCode.
            if (requestCode == ImageUploadManager.albumRequestCode) {
                if (data != null) {
                    try {
                        String photoPath = GetPhotoAlbumPath.getPath(this, data.getData());
                        if (!TextUtils.isEmpty(photoPath)) {
                            boolean isMark = CommonUtils.isImageFile(photoPath);
                            if (isMark) {
                                CommonUtils.startActivityForResultWithExtra(this, isPosterUpload ? UploadPosterPhotoActivity.class : UploadPhotoActivity.class,
                                        "choosephoto", photoPath, ImageUploadManager.cropRequestCode);
                                // Returning early keeps the upload context alive until the crop
                                // result arrives.
                                return;
                            } else {
                                Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == ImageUploadManager.cameraRequestCode && resultCode == RESULT_OK) {
                CommonUtils.startActivityForResultWithExtra(this, isPosterUpload ? UploadPosterPhotoActivity.class : UploadPhotoActivity.class, "choosephoto",
                        ImageUploadManager.cameraPhotoPath, ImageUploadManager.cropRequestCode);
                return;
            } else if (requestCode == ImageUploadManager.cropRequestCode && resultCode == RESULT_OK) {
                // The crop screen returns the cropped file path in the imagePath extra.
                String localPath = data.getStringExtra("imagePath");
                // uploadBizId and uploadBizType are read here as arguments, so the reset after
                // this branch does not change the running upload.
                ImageUploadManager.getInstance().uploadImage(localPath, new ImageUploadManager.PhotoUploadListener() {
                    @Override
                    public void onComplete(String json) {
                        Message message = new Message();
                        message.what = 257;
                        message.obj = json;
                        // Posting through the handler puts the response on the main thread's queue
                        // before any views or the WebView are touched.
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onStart() {
                        showLoadingDialog(X5WebViewActivity.this, "上传中");
                    }

                }, uploadBizId, uploadBizType);


            }
            // This runs for a cancelled pick, a non-image file, an empty path, or after an upload
            // has started. It clears the upload context and answers any waiting file callback.
            resetUploadState();
        }
    }

    private void resetUploadState() {
        uploadBizType = "";
        isPosterUpload = false;
        uploadBizId = "";
        if (fileCallbacks != null) {
            // An empty array, or Uri.EMPTY for the single form, tells the page that nothing was
            // chosen, so its file input can be used again.
            fileCallbacks.onReceiveValue(new Uri[0]);
            fileCallbacks = null;
        } else if (fileCallback != null) {
            fileCallback.onReceiveValue(Uri.EMPTY);
            fileCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only uploadBizId is cleared here; uploadBizType and isPosterUpload keep their values
        // until the next reset.
        uploadBizId = "";
        webView.destroy();
    }

}
