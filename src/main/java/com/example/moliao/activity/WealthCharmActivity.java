/*
 * Shows wealth and charm levels on two pager tabs and explains them on demand. initView reads the
 * starting tab from the flag extra, builds the two fragments and tab views, then fetches level
 * data once. The result stores both explanation texts and is pushed into each fragment by polling
 * until the fragment reports it as shown. The help icon opens one reused dialog whose text and
 * title colour follow selectedTab. Static showLevelDialog lets other BaseAppCompatActivity screens
 * show a level dialog, and a static flag stops it opening a second while one it opened is still
 * up.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.moliao.R;
import com.example.moliao.model.moliao.LevelEntity;
import com.example.moliao.rongyun.sendIntercept.MySingleCallActivity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.scollpage.NoScrollViewPager;

import common.ResUtil;

import ui.UiHelper;

import adapter.TabPagerAdapter;

import com.example.moliao.fragment.CharmFragment;
import com.example.moliao.fragment.WealthFragment;

import network.ApiClient;

import com.example.moliao.dialog.LevelDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 魅力/财富列表
 */

public class WealthCharmActivity extends BaseAppCompatActivity {
    /**
     * Order matters: index 0 is wealth and index 1 is charm, matching tabViews and the selectedTab
     * checks in selectTab and showHelpDialog.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;

    private List<View> tabViews = new ArrayList<>();
    private View viewBack;
    private int selectedTab = 0;

    private WealthFragment wealthFragment;
    private CharmFragment charmFragment;

    private void initTabs() {
        viewPager = findViewById(R.id.viewPager);
        tabViews.add(findViewById(R.id.tv1));
        tabViews.add(findViewById(R.id.tv2));
        wealthFragment = new WealthFragment();
        charmFragment = new CharmFragment();

        fragments.add(wealthFragment);
        fragments.add(charmFragment);
        //创建适配器
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (2), so neither page is dropped when off screen while
        // both polling loops push data to them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Posted rather than called directly, so the starting tab from the flag extra is applied
        // without animation after initView has finished.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                selectTab(selectedTab, false);
            }
        });
        for (int i = 0; i < tabViews.size(); i++) {
            // A final copy of i, so each listener selects its own tab.
            final int position = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                }
            });
        }
    }

    /**
     * Keeps tab state consistent: the chosen tab is selected and bold, the others plain, the pager
     * moves, and viewBack is selected only on tab 0. Each tab view is cast to TextView, and
     * viewBack must already be bound.
     */
    private void selectTab(int position, boolean smoothScroll) {
        selectedTab = position;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(selectedTab == i);
            ((TextView) tabViews.get(i)).setTypeface(Typeface.defaultFromStyle(selectedTab == i ? Typeface.BOLD : Typeface.NORMAL));
        }
        viewPager.setCurrentItem(selectedTab, smoothScroll);
        viewBack.setSelected(selectedTab == 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wealth_charm;
    }

    @Override
    public void onEvent(String action) {

    }
    @Override
    public void initView(Bundle savedInstanceState) {
        // Defaults to tab 0 when the flag extra is absent.
        selectedTab = getIntent().getIntExtra("flag", 0);
        // Bound before initTabs, because the selectTab call posted from there reads it.
        viewBack = findViewById(R.id.viewBack);
        setStatusBar(true, R.color.transparent_base);
        initTabs();
        loadLevelInfo();
        findViewById(R.id.imgHelp).setOnClickListener(this);
    }
    private String wealthExplain, charmExplain;

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        switch (view.getId()) {
            case R.id.imgHelp:
                showHelpDialog();
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pager through UiHelper after the base teardown.
        UiHelper.release(viewPager);
    }

    public static void start(Activity oActivity, int tabIndex) {
        Intent intent = new Intent();
        intent.setClass(oActivity, WealthCharmActivity.class);
        intent.putExtra("flag", tabIndex);
        oActivity.startActivity(intent);
    }

    /**
     * Static, so showLevelDialog can refuse a second dialog across activities. Only the anonymous
     * dialog's dismiss override clears it.
     */
    private static boolean dialogShowing;
    /**
     * Both are created lazily and reused. wealthDialog backs the help dialog for both tabs, and
     * charmDialog backs level dialogs shown while this screen is the context.
     */
    private LevelDialog wealthDialog, charmDialog;

    private void loadLevelInfo() {
        showLoading("");
        ApiClient.request(ApiClient.getApi().getLevelInfo(), new ApiClient.ApiCallback<LevelEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull LevelEntity data) {
                hideLoading();
                // A null payload leaves the help icon as laid out and both explanation strings
                // null.
                if (data.getData() == null) {
                    return;
                }
                wealthExplain = data.getData().getWealthExplain();
                charmExplain = data.getData().getCharmExplain();
                findViewById(R.id.imgHelp).setVisibility(View.VISIBLE);
                // Both pushes start here, and each runs its own retry loop.
                showWealthLevel(data.getData());
                showCharmLevel(data.getData());
            }

            @Override
            public void onFailure(String errMsg) {
                super.onFailure(errMsg);
                hideLoading();
            }
        });
    }

    /**
     * 页面未就绪时延迟重试，直到财富页接收数据
     */
    private void showWealthLevel(final LevelEntity.DataBean data) {
        // Retries every 100 ms while isLevelShown returns false, and stops once it returns true,
        // the fragment is null or the activity is finishing. Even the first attempt waits one
        // delay. The charm loop uses 101 ms, so the two runs are offset.
        findViewById(R.id.imgHelp).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (wealthFragment != null && !wealthFragment.isLevelShown(data)) {
                    showWealthLevel(data);
                }

            }
        }, 100);
    }

    /**
     * 页面未就绪时延迟重试，直到魅力页接收数据
     */
    private void showCharmLevel(final LevelEntity.DataBean data) {
        findViewById(R.id.imgHelp).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (charmFragment != null && !charmFragment.isLevelShown(data)) {
                    showCharmLevel(data);
                }
            }
        }, 101);
    }

    private void showHelpDialog() {
        if (wealthDialog == null) {
            wealthDialog = new LevelDialog(getActivity(), R.layout.layout_user_gift_help_dialog);
        }
        // Example: on tab 1 the dialog shows the charm tip title, charmExplain and the charm title
        // colour. Any other selectedTab value reshows whatever the dialog last held.
        if (selectedTab == 0) {
            wealthDialog.setTitle(getString(R.string.aml_str_wealth_level_tip)).setContent(wealthExplain);
            ((TextView) wealthDialog.getContentView().findViewById(R.id.tvTitle)).setTextColor(getResources().getColor(R.color.wealth_back));
        } else if (selectedTab == 1) {
            wealthDialog.setTitle(getString(R.string.aml_str_charm_level_tip)).setContent(charmExplain);
            ((TextView) wealthDialog.getContentView().findViewById(R.id.tvTitle)).setTextColor(getResources().getColor(R.color.charm_back));
        }
        wealthDialog.show();
    }

    public static void showLevelDialog(Context context, String avatar, String levelTitle, String desc, boolean getLevel) {
        // Three cases: inside this screen the instance's reused charmDialog is used; in another
        // BaseAppCompatActivity a new dialog is built only if the flag is clear; any other Context
        // does nothing.
        if (context instanceof WealthCharmActivity) {
            ((WealthCharmActivity) context).showCurrentLevelDialog(avatar, levelTitle, desc, getLevel);
        } else if (context instanceof BaseAppCompatActivity) {
            if (!dialogShowing) {
                setupLevelDialog((Activity) context, new LevelDialog(((Activity) context), R.layout.layout_wealth_charm_dialog) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        dialogShowing = false;
                    }
                }, avatar, levelTitle, desc, getLevel);
                // Set after setupLevelDialog returns; the dismiss override above resets it.
                dialogShowing = true;
            }
        }
    }

    private void showCurrentLevelDialog(String avatar, String levelTitle, String desc, boolean getLevel) {
        if (charmDialog == null) {
            charmDialog = new LevelDialog(getActivity(), R.layout.layout_wealth_charm_dialog);
        }
        setupLevelDialog(getActivity(), charmDialog, avatar, levelTitle, desc, getLevel);
    }

    private static void setupLevelDialog(Activity myActivity, final LevelDialog levelDialog, String avatar, String levelTitle, String desc, boolean getLevel) {
        // No dialog is shown without an activity or on a MySingleCallActivity screen.
        if (myActivity == null || myActivity instanceof MySingleCallActivity) {
            return;
        }
        if (levelDialog == null) {
            return;
        }
        levelDialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                levelDialog.dismiss();
            }
        });
        levelDialog.setTitle(levelTitle);
        levelDialog.setContent(desc);
        // The button text is one of two string resources, chosen by getLevel.
        levelDialog.setButton(ResUtil.getString(getLevel ? R.string.aml_str_level_get : R.string.aml_str_level_no_get));
        ImageView portraitImage = levelDialog.findViewById(R.id.imgPortrait);
        // The avatar loads only when the image view exists and the URL is non-empty; otherwise the
        // layout default stays.
        if (portraitImage != null && !TextUtils.isEmpty(avatar)) {
            UiHelper.loadImage(myActivity, portraitImage, avatar);
        }
        ImageView rotateImage = levelDialog.findViewById(R.id.imgRotateBack);
        Animation rotateAnimation = AnimationUtils.loadAnimation(myActivity, R.anim.rotate_img);
        // Linear interpolation keeps the rotation at a constant speed instead of easing in and
        // out.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateImage.setAnimation(rotateAnimation);
        if (levelDialog.getWindow() != null) {
            // Dims the background to 0.8 and places the dialog at the top of the screen.
            levelDialog.getWindow().setDimAmount(0.8f);
            levelDialog.getWindow().getAttributes().gravity = Gravity.TOP;
        }
        levelDialog.show();
    }
}
