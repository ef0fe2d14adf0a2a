/*
 * Gives every screen a shared frame: onCreate sets the base layout with its title bar, inflates
 * the subclass's layout into its content area, wires the bar's back region to finish, registers on
 * the event bus and then calls initView; onDestroy unregisters and hides any loading tip. Bus
 * Strings pass through onBusEvent to onEvent, and clicks through onClick to noFastClick.
 */
package com.vd.baselibrary.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.moliao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import loading.LoadingHelper;
import tools.CommonUtil;

/**
 * Base of the moliao screens. The screen's layout sits under a title bar that stays hidden until a
 * title is set; initView is the one set-up hook; every String posted on the event bus reaches
 * onEvent while the screen lives; clicks on views given this listener reach noFastClick unless they
 * come too fast after the one before.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The layout resource to inflate into the base content area; called once, in onCreate.
     */
    public abstract int getLayoutId();

    /**
     * Called at the end of onCreate, so the layout is in place and the bus is registered;
     * savedInstanceState is null on a first start.
     */
    public abstract void initView(Bundle savedInstanceState);

    /**
     * Receives the String events of the bus, on the main thread.
     */
    public void onEvent(String event) {
    }

    /**
     * Subclasses set this screen as a view's click listener and override this to get only the
     * clicks that CommonUtil.isFastClick lets through.
     */
    public void noFastClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout comes first, since the title bar and content area ids below are in it.
        setContentView(R.layout.activity_base);
        // Inflated with the content area as parent and attached to it, so the layout's root takes
        // its layout parameters from there.
        getLayoutInflater().inflate(getLayoutId(), findViewById(R.id.layout_base_content));
        // The left region of the title bar always closes the screen.
        findViewById(R.id.nav_left_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before initView, so events posted during set-up reach the screen; EventBus
        // finds onBusEvent by its @Subscribe annotation.
        EventBus.getDefault().register(this);
        initView(savedInstanceState);
    }

    /**
     * Kept apart from onEvent so subclasses override a plain method without the annotation; MAIN
     * delivers on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(String event) {
        onEvent(event);
    }

    @Override
    public void onClick(View v) {
        // A click that isFastClick flags is dropped.
        if (!CommonUtil.isFastClick()) {
            noFastClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered so the bus no longer holds or calls a destroyed screen.
        EventBus.getDefault().unregister(this);
        // Hides a tip a subclass left shown, before the screen goes.
        hideLoading();
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public void setTitleText(String title) {
        // The bar is hidden until here; each call shows it and sets the text.
        findViewById(R.id.layout_nav_bar1).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.nav_title)).setText(title);
    }

    /**
     * Colours the status bar; lightMode gives it dark icons.
     */
    public void setStatusBar(boolean lightMode, int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes: true ORs it into the flags, false masks it out,
        // and the other flags are kept.
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void showLoading(String tip) {
        // Shows a tip with the given text through LoadingHelper; hideLoading or onDestroy removes
        // it.
        LoadingHelper.show(this, tip);
    }

    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    /**
     * A text button at the right of the title bar.
     */
    public void setRightText(String text, View.OnClickListener listener) {
        TextView right = findViewById(R.id.nav_right_text);
        right.setText(text);
        // The listener is set directly, so its clicks do not pass the fast-click check.
        right.setOnClickListener(listener);
        right.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int colorRes) {
        ((TextView) findViewById(R.id.nav_right_text)).setTextColor(ContextCompat.getColor(this, colorRes));
    }

    /** The plain "loading" tip. */
    public void showLoading() {
        LoadingHelper.show(this);
    }

    public void setTitleBarColor(int colorRes) {
        // Takes a resource id for setBackgroundResource, so either a colour or a drawable resource
        // works.
        findViewById(R.id.layout_nav_bar1).setBackgroundResource(colorRes);
    }
}
