/*
 * Shows either an HTML string or a web address in a WebView under a title bar. startWithContent
 * and startWithUrl choose between them with the "Content" or "Url" extra, each with an optional
 * "ContentTitle". initView applies the settings, exposes a script bridge, sets the title, then
 * installs a PageWebClient and starts the load. That client switches between the page and an error
 * text whose tap reruns initView, and it hides the loading indicator. The back key walks web
 * history before closing, and three named events close the screen.
 */
package com.example.moliao.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.webMethod.PublicJsInteration;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import common.ResUtil;
import ui.UiHelper;

import logging.LogUtil;

import loading.LoadingHelper;

import web.UrlUtils;

public class PublicWebViewActivity extends BaseAppCompatActivity {

    /**
     * Tracks a single load. A fresh instance is installed on every initView, so its flags start
     * over on each retry.
     */
    public class PageWebClient extends WebViewClient {

        /**
         * Set once the main page fails. onPageFinished still fires after a failed load, and this
         * flag keeps it from hiding the error view.
         */
        private boolean errorShown = false;
        /**
         * True until the first finish or main-page error. Errors reported after that are ignored.
         */
        private boolean loading = true;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading = false;
            if (!errorShown) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
            // The loading indicator shown in initView is hidden whenever a page finishes, failed
            // or not.
            LoadingHelper.hide(PublicWebViewActivity.this);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only the page itself failing shows the error; a picture or icon of it does not.
            if (!loading || !request.isForMainFrame()) return;
            // Cleared here so further errors from the same failed load do nothing.
            loading = false;
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            // Retrying reruns initView, which builds a new client and reloads from the same intent
            // extras.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initView();
                }
            });

            errorShown = true;
        }

        /**
         * WebViewClient's default for this overload forwards to the string overload below, so the
         * WeChat check applies here too.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            LogUtil.log("shouldOverrideUrlLoading.request");
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            LogUtil.log("onLoadResource:", url);

            if (url.contains("weixin://")) {
                LogUtil.log("onLoadResource1:", url);
                launchWeChat(getActivity());
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private WebView webView;
    private TextView errorView;


    /**
     * Goes back one page while there is web history, and closes the screen only once there is
     * none.
     */
    private void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public static void startWithContent(Context context, String title, String content) {
        Intent intent = new Intent();
        intent.setClass(context, PublicWebViewActivity.class);
        intent.putExtra("ContentTitle", title);
        intent.putExtra("Content", content);
        context.startActivity(intent);
    }

    /**
     * Opens WeChat's launcher activity by explicit component. NEW_TASK lets this start from a
     * Context that is not an activity. If the start throws, for example because the app is
     * missing, a toast is shown instead.
     */
    public static void launchWeChat(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(
                    "com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            UiHelper.showToast(ResUtil.getString(R.string.aml_str_copy_jump_wx));
        }
    }

    public static void startWithUrl(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, PublicWebViewActivity.class);
        intent.putExtra("ContentTitle", title);
        intent.putExtra("Url", url);
        context.startActivity(intent);
    }

    /**
     * Installs a plain WebViewClient, which initView replaces with PageWebClient whenever a
     * Content or Url extra exists. LOAD_NO_CACHE makes every load fetch from the network.
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);          //支持缩放
        settings.setBuiltInZoomControls(true); //出现缩放工具
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());

        // TEXT_AUTOSIZING is used from KitKat on; older versions fall back to NORMAL.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Opens the given scheme through ACTION_VIEW. If no app handles it, the start throws and a
     * toast is shown.
     */
    public static void launchWeChatScheme(Context context) {
        try {
            Uri weChatUri = Uri.parse("weixin1://");
            Intent intentWeChat = new Intent(Intent.ACTION_VIEW, weChatUri);
            context.startActivity(intentWeChat);
        } catch (Exception e) {
            UiHelper.showToast(ResUtil.getString(R.string.aml_str_can_not_jump_wx));
        }
    }

    /**
     * Also runs again on each retry tap, which adds the script bridge again and replaces both
     * clients.
     */
    private void initView() {
        setStatusBar(true, R.color.transparent_base);
        errorView = findViewById(R.id.tv_error);
        webView = findViewById(R.id.common_webview);
        initWebSettings();

        // Page scripts reach PublicJsInteration through a global object named "JsInteration".
        webView.addJavascriptInterface(new PublicJsInteration(getActivity()), "JsInteration");

        setTitle();

        // When both extras are present, Content wins.
        if (getIntent().hasExtra("Content")) {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new PageWebClient());
            String content = getIntent().getStringExtra("Content");
            LoadingHelper.show(this);

            // The HTML string is loaded under an about:blank base, so relative links in it do not
            // resolve against any site.
            webView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
        } else if (getIntent().hasExtra("Url")) {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new PageWebClient());
            String url = getIntent().getStringExtra("Url");
            LogUtil.log("url:", url);
            LoadingHelper.show(this);
            // An empty result from UrlUtils.buildUrl shows an error and closes the screen without
            // loading.
            String finalUrl = UrlUtils.buildUrl(url);
            if (!TextUtils.isEmpty(finalUrl)) {
                webView.loadUrl(finalUrl);
            } else {
                UiHelper.showError();
                finish();
            }
        } else {
            UiHelper.showError();
        }
    }

    /**
     * A non-empty ContentTitle fixes the title. Otherwise the title follows each page's own title
     * as the WebView reports it.
     */
    private void setTitle() {
        if (getIntent().hasExtra("ContentTitle")) {
            String title = getIntent().getStringExtra("ContentTitle");
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
                return;
            }
        }
        try {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    setTitleText(title);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEvent(String message) {
        // Any of these three events closes the screen; every other message is ignored.
        switch (message) {
            case "RESULT_TO_COMMUNITY":
                finish();
                break;
            case "RESULT_TO_VIDEO":
                finish();
                break;
            case "RESULT_TO_TEXT":
                finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_webview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
            webView.removeAllViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
