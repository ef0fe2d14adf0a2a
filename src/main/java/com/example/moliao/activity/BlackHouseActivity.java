/*
 * Shows two tabs: a paged list of users fetched from the server's black-house list, and a rules
 * page loaded into a WebView. tabIndex records the open tab, and updateTabs applies it to the tab
 * styles and to the visibility of both layouts. The list is set up and first refreshed in
 * initView. The WebView is looked up, configured and loaded only the first time the rules tab
 * opens; later tab switches just toggle visibility. WebPageClient hides the loader when the page
 * finishes and keeps the WebView hidden once an error has been reported.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.moliao.R;
import com.example.moliao.model.moliao.BlackHouseEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;

import network.ApiClient;

import web.UrlUtils;

public class BlackHouseActivity extends BaseAppCompatActivity {
    public static final int TAB_NAME = 0;
    public static final int TAB_CONVENTION = 1;
    /**
     * Starts on the name list. It changes only in noFastClick, which calls updateTabs right after
     * each change.
     */
    private int tabIndex = TAB_NAME;
    private TextView nameTab;
    private TextView conventionTab;
    private View blackNameLayout;
    private View conventionLayout;
    /**
     * Stays null until the rules tab first opens. loadPact treats a non-null value as "already
     * loaded", and onDestroy destroys it only when it was created.
     */
    private WebView webView;
    private RecyclerViewz<BlackHouseEntity.DataBean> blackNameList;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BlackHouseActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_black_house;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_black_house));
        setStatusBar(true, R.color.transparent_base);

        blackNameList = findViewById(R.id.recyclerViewz);
        blackNameLayout = findViewById(R.id.layoutBlackName);
        conventionLayout = findViewById(R.id.layoutConvention);
        nameTab = findViewById(R.id.tvName);
        conventionTab = findViewById(R.id.tvConvention);
        nameTab.setOnClickListener(this);
        conventionTab.setOnClickListener(this);

        // updateTabs runs before the list is set up. With tabIndex at TAB_NAME it only styles the
        // tabs and never touches the WebView.
        updateTabs();
        initBlackNameList();
        blackNameList.autoRefresh();
    }

    private void initBlackNameList() {
        blackNameList.setup(R.layout.item_black_name_list, new LinearLayoutManager(getActivity()),
                new RecyclerViewz.ItemBinder<BlackHouseEntity.DataBean>() {
            @Override
            public void bind(View viewItem, BlackHouseEntity.DataBean t, int p) {
                TextView idView = viewItem.findViewById(R.id.tvID);
                TextView nameView = viewItem.findViewById(R.id.tvName);
                TextView timeView = viewItem.findViewById(R.id.tvTime);
                idView.setText("" + t.getUserId());
                nameView.setText(t.getNickname());
                timeView.setText(t.getKillTime());
            }
        });
        // The list calls back with the page it wants, and loadBlackNames fetches that page and
        // passes it to setData.
        blackNameList.setPullRefresh(new RecyclerViewz.OnRefreshListener() {
            @Override
            public void refresh(int page) {
                loadBlackNames(page);
            }
        });

        blackNameList.setNoDataTextColor(R.color.gray_80_base);
        blackNameList.setNoDataView(getString(R.string.aml_tip_black_house_empty));
    }

    private void loadBlackNames(int page) {
        // Requests pages of 10 entries. The same page number is handed back to setData so the
        // list knows which page arrived.
        ApiClient.request(ApiClient.getApi().getBlackHouseList(page, blackNameList.getPageSize(10)),
                new ApiClient.ApiCallback<BlackHouseEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull BlackHouseEntity blackHouseEntity) {
                        blackNameList.setData(page, blackHouseEntity.getData());
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        blackNameList.loadFailed();
                    }
                });
    }

    /**
     * The selected tab gets selected state and text size 15, the other gets 12, and only the
     * matching layout is visible. Choosing the rules tab also calls loadPact, which does its work
     * only the first time.
     */
    private void updateTabs() {
        nameTab.setSelected(tabIndex == TAB_NAME);
        nameTab.setTextSize(tabIndex == TAB_NAME?15:12);
        conventionTab.setSelected(tabIndex == TAB_CONVENTION);
        conventionTab.setTextSize(tabIndex == TAB_CONVENTION?15:12);

        blackNameLayout.setVisibility(tabIndex == TAB_NAME? View.VISIBLE:View.GONE);
        conventionLayout.setVisibility(tabIndex == TAB_CONVENTION? View.VISIBLE:View.GONE);
        if (tabIndex == TAB_CONVENTION) {
            loadPact();
        }
    }

    /**
     * Removes every view from the window's decor view, the WebView included, before the activity
     * finishes.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * Because of the null check, the page loads at most once per activity. setupWebView installs a
     * plain WebViewClient, so WebPageClient must be set after it; in the reverse order the plain
     * client would stay, and nothing would call hideLoading for the loader shown below.
     */
    private void loadPact() {
        if (null != webView) {
            return;
        }
        webView = findViewById(R.id.common_webview);
        loadPact();
        setupWebView();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebPageClient());
        // The URL string resource is passed through UrlUtils.buildUrl before loading. The loader
        // shown here is cleared in WebPageClient.onPageFinished.
        String url = getString(R.string.aml_url_wm_pact);
        showLoading("");
        webView.loadUrl(UrlUtils.buildUrl(url));
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tvName: {
                tabIndex = TAB_NAME;
                updateTabs();
                break;
            }
            case R.id.tvConvention: {
                tabIndex = TAB_CONVENTION;
                updateTabs();
                break;
            }
        }
    }

    /**
     * Turns on JavaScript, zoom with built-in controls, a wide viewport with overview mode, and
     * LOAD_NO_CACHE, so each load fetches the page from the network rather than the cache.
     */
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());

        //自适应屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
            webView.removeAllViews();
        }
    }

    public class WebPageClient extends WebViewClient {
        /**
         * Set in onReceivedError and never reset, so after one reported error the WebView stays
         * hidden for the life of this client. The platform calls this onReceivedError overload
         * only from API 23 on.
         */
        private boolean loadFailed = false;

        private WebPageClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!loadFailed) {
                webView.setVisibility(View.VISIBLE);
            }
            // The loader is hidden whether or not the page failed.
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            webView.setVisibility(View.GONE);
            loadFailed = true;
        }
    }

    /**
     * No EventBus tags are handled on this screen.
     */
    @Override
    public void onEvent(String tag) {

    }
}
