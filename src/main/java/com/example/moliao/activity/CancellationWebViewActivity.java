/*
 * Shows the account-cancellation terms in a WebView, with an agree checkbox and a confirm button.
 * The page comes from either the "Content" HTML extra or the "Url" extra; start only supplies the
 * URL. ErrorAwareWebViewClient swaps the page for an error text when loading fails, and tapping
 * that text runs the whole setup again to reload. Confirming requires the checkbox, then a
 * TipDialog, then the cancelAccount request; on success the user is logged out. The back key walks
 * the WebView history before it closes the screen.
 */
package com.example.moliao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.webMethod.PublicJsInteration;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import decoration.DisplayUtils;

import ui.UiHelper;

import loading.LoadingHelper;

import account.LogoutHelper;

import dialog.TipDialog;

import network.ApiClient;

import web.UrlUtils;

public class CancellationWebViewActivity extends BaseAppCompatActivity {

    private TextView tvError;
    private TextView tvDone;
    private CheckBox cbAgree;
    private WebView commonWebview;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_cancellation;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Delegates to the no-argument initView so the error-retry listener can rerun exactly the
        // same setup.
        initView();
    }

    /**
     * Safe to call again on retry. Each call rebinds the views, reconfigures the settings,
     * registers the JS interface under the same name, and installs a fresh
     * ErrorAwareWebViewClient, so hasError starts as false for the new load.
     */
    private void initView(){

        setStatusBar(true, R.color.transparent_base);

        tvError = findViewById(R.id.tv_error);
        tvDone = findViewById(R.id.tvDone);
        cbAgree = findViewById(R.id.cbAgree);
        commonWebview = findViewById(R.id.common_webview);
        tvDone.setOnClickListener(this);

        configureWebView();

        // The page's JavaScript reaches PublicJsInteration under the name "JsInteration". It is
        // registered before any load so the page sees it from the start.
        commonWebview.addJavascriptInterface(new PublicJsInteration(getActivity()), "JsInteration");

        if (getIntent().hasExtra("ContentTitle")){
            setTitleText(getIntent().getStringExtra("ContentTitle"));
        }

        // If both extras are present, Content wins. The HTML is loaded with the base URL
        // about:blank, so relative links have no server to resolve against.
        if (getIntent().hasExtra("Content")) {
            commonWebview.setHorizontalScrollBarEnabled(false);
            // This replaces the plain WebViewClient installed by configureWebView, so error
            // tracking applies only to these two loads.
            commonWebview.setWebViewClient(new ErrorAwareWebViewClient());
            String cont = getIntent().getStringExtra("Content");
            LoadingHelper.show(this);
            commonWebview.loadDataWithBaseURL("about:blank", cont, "text/html", "utf-8", null);
        } else if (getIntent().hasExtra("Url")) {
            commonWebview.setHorizontalScrollBarEnabled(false);
            commonWebview.setWebViewClient(new ErrorAwareWebViewClient());
            String cont = getIntent().getStringExtra("Url");
            LoadingHelper.show(this);
            // The raw Url extra is passed through UrlUtils.buildUrl before loading.
            commonWebview.loadUrl(UrlUtils.buildUrl(cont));
        } else {
            // With neither extra nothing is loaded, and the loading indicator is never shown, so
            // there is nothing to hide.
            UiHelper.showDataError();
        }
    }

    public class ErrorAwareWebViewClient extends WebViewClient {

        /**
         * onPageFinished still fires after a failed load. This flag keeps that callback from
         * showing the WebView again over the error text.
         */
        private boolean hasError = false;

        private ErrorAwareWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!hasError){
                commonWebview.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
            }
            // Loading is hidden whether the load succeeded or failed.
            LoadingHelper.hide(CancellationWebViewActivity.this);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            commonWebview.setVisibility(View.GONE);
            tvError.setVisibility(View.VISIBLE);
            // Tapping the error text reruns initView, which reloads from the same Intent extras.
            tvError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initView();
                }
            });
            //标记加载出错，页面加载完成时不再显示WebView
            hasError = true;
        }
    }

    @Override
    public void onEvent(String resultCode) {

    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        if (v.getId() == R.id.tvDone){
            // The checkbox must be ticked before the confirmation dialog appears. Otherwise only a
            // toast is shown.
            if (!cbAgree.isChecked()){
                UiHelper.showToast(getString(R.string.aml_tip_please_choose_read));
                return;
            }
            TipDialog dialog = new TipDialog(getActivity()).setTitle(getString(R.string.aml_tip_tip)).setMessage(getString(R.string.aml_tip_if_cancel_user));
            dialog.setNegativeButton(getString(R.string.aml_tip_cancel),null).
                    setPositiveButton(getString(R.string.aml_str_sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading("");
                            // Reaching onSuccess with isSuccess false counts as a refused
                            // cancellation and shows a toast. Transport failures go to onFailure,
                            // whose base handling receives the message.
                            ApiClient.request(ApiClient.getApi().cancelAccount(), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                                @Override
                                public void onSuccess(@NonNull ResultEntity resultEntity) {
                                    hideLoading();
                                    if (resultEntity.isSuccess()){
                                        UiHelper.showToast(getString(R.string.aml_tip_user_has_cancel));
                                        // Logout happens only after the server confirms the
                                        // cancellation.
                                        LogoutHelper.logout(getActivity());
                                    }else {
                                        UiHelper.showToast(getString(R.string.aml_tip_cancel_user_fails));
                                    }
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    super.onFailure(errorMessage);
                                    // The loading indicator is hidden on both paths, so it is
                                    // never left on screen.
                                    hideLoading();
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * Only the title and Url extras are set. The Content branch in initView is reached only by
     * callers that build their own Intent.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, CancellationWebViewActivity.class);
        intent.putExtra("ContentTitle", title);
        intent.putExtra("Url", url);
        context.startActivity(intent);
    }

    /**
     * 返回上一页，无法后退时关闭页面
     */
    private void goBack() {
        // Back first steps through pages visited inside the WebView, and closes the screen only
        // when there is no history left.
        if (commonWebview.canGoBack()) {
            commonWebview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default handling never also finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //remove all views from the window when quitting
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * 配置WebView
     */
    private void configureWebView() {
        WebSettings webSettings = commonWebview.getSettings();
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true); // 可缩放
        webSettings.setBuiltInZoomControls(true); // 显示缩放按钮
        webSettings.setUseWideViewPort(true); // 结合双击更改缩放比例
        // This is a placeholder client. initView replaces it whenever Content or Url is present.
        commonWebview.setWebViewClient(new WebViewClient());
        //自适应屏幕
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load fetch fresh content instead of a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        commonWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
    }

    /**
     * 配置WebView，页面加载完成后限制图片宽度
     */
    private void configureImageResizeWebView() {
        commonWebview.getSettings().setJavaScriptEnabled(true);
        commonWebview.getSettings().setLoadWithOverviewMode(true);
        commonWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        commonWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        commonWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        commonWebview.getSettings().setUseWideViewPort(false);
        commonWebview.getSettings().setLoadWithOverviewMode(false);
        // After each page finishes, this defines a ResizeImages function in the page and runs it.
        // Any image wider than paddingString is set to exactly that width.
        commonWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
                String.valueOf(DisplayUtils.dp2px(getActivity(), 50.0F));
                // paddingString is the status bar height converted from px to dp, minus 40,
                // written as a float string.
                String paddingString = String.valueOf(DisplayUtils.px2dp(getActivity(), statusBarHeight) - 40.0F);

                view.loadUrl("javascript:function ResizeImages() {var myimg,oldwidth;var maxwidth = document.body.clientWidth;for(i=0;i <document.images.length;i++){myimg = document.images[i];if(myimg.width > "
                        + paddingString + "){oldwidth = myimg.width;myimg.width =" + paddingString + ";}}}");

                view.loadUrl("javascript:ResizeImages();");
            }
        });
        // The navigation back button uses the same history-aware goBack as the hardware back key.
        findViewById(R.id.nav_left_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commonWebview != null) {
            // The WebView is destroyed when the activity is destroyed.
            commonWebview.destroy();
            commonWebview.removeAllViews();
        }
    }
}
