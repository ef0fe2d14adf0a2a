/*
 * Builds the settings screen. initView checks that user info is cached, shows the fee row only for
 * one user type, registers this activity as click listener on each row and fills in the cache
 * size. noFastClick then routes each row by view id, mostly to another screen's static starter,
 * while the clear-cache and quit rows first ask for confirmation in a TipDialog. updateCacheSize
 * and showClearCacheDialog share cacheSizeView, which initView must assign before either runs.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import media.MediaUtil;

import account.LogoutHelper;

import storage.FileSizeUtil;
import storage.CacheDirs;

import dialog.TipDialog;

import logging.LogUtil;

import session.UserSession;

/**
 * 设置
 */
public class SettingActivity extends BaseAppCompatActivity {

    /**
     * 启动当前页面
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 缓存视图
     */
    private TextView cacheSizeView;

    @Override
    public void initView(Bundle savedInstanceState) {
        //标题
        setTitleText(getString(R.string.aml_title_setting));
        //颜色
        setStatusBar(true, R.color.transparent_base);
        //常规检测
        if (UserSession.getUserInfo() == null) {
            // Without cached user info nothing below can be filled in, so the screen reports an
            // error and finishes, and the return stops before any listener or cache scan is set
            // up.
            UiHelper.showError();
            finish();
            return;
        }
        //按用户类型显示费用设置
        if (UserSession.getUserType() == 2) {
            // User type 2 is the only case that shows tvFeeSet and registers its click. For any
            // other type the row is GONE and has no listener, so the tvFeeSet branch in
            // noFastClick can only be reached for type 2.
            findViewById(R.id.tvFeeSet).setVisibility(View.VISIBLE);
            findViewById(R.id.tvFeeSet).setOnClickListener(this);
        } else {
            findViewById(R.id.tvFeeSet).setVisibility(View.GONE);
        }
        //初始化UI
        cacheSizeView = findViewById(R.id.tvCacheAll);
        //监听点击
        findViewById(R.id.tvBindAccount).setOnClickListener(this);
        findViewById(R.id.tvVerification).setOnClickListener(this);
        findViewById(R.id.tvChangePsw).setOnClickListener(this);
        findViewById(R.id.tvQiubite).setOnClickListener(this);
        findViewById(R.id.tvCancellation).setOnClickListener(this);
        findViewById(R.id.tvParentLock).setOnClickListener(this);
        findViewById(R.id.tvBlacklist).setOnClickListener(this);
        findViewById(R.id.tvFeedback).setOnClickListener(this);
        findViewById(R.id.layoutClearCache).setOnClickListener(this);
        findViewById(R.id.tvSoundCardMode).setOnClickListener(this);
        findViewById(R.id.tvLockAddress).setOnClickListener(this);
        findViewById(R.id.tvVipNameColor).setOnClickListener(this);
        findViewById(R.id.tvQuitApp).setOnClickListener(this);
        //更新缓存
        updateCacheSize();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        // Dispatches on the clicked view's id; an id without a case falls through the switch and
        // nothing happens.
        switch (v.getId()) {
            //实名认证
            case R.id.tvVerification:
                RealAuthActivity.start(getActivity());
                break;
            //绑定账号
            case R.id.tvBindAccount:
                SettingBindAccountActivity.launch(getActivity());
                break;
            //修改密码
            case R.id.tvChangePsw:
                SetPasswordActivity.start(getActivity(), 1);
                break;
            //注销用户
            case R.id.tvCancellation:
                CancellationWebViewActivity.start(getActivity(), getString(R.string.aml_title_cancel_user), getString(R.string.aml_url_cancel_user));
                break;
            //黑名单
            case R.id.tvBlacklist:
                BlackListActivity.start(getActivity());
                break;
            //意见反馈
            case R.id.tvFeedback:
                SettingAdviseActivity.launch(getActivity());
                break;
            //清除缓存
            case R.id.layoutClearCache:
                showClearCacheDialog();
                break;
            case R.id.tvLockAddress:
                //进入地区屏蔽页面
                LockRegionActivity.start(getActivity());
                break;
            case R.id.tvFeeSet:
                //费用设置
                SettingFeeActivity.launch(getActivity());
                break;
            case R.id.tvQiubite:
                //邱比特
                QiubiteActivity.start(getActivity());
                break;
            //VIP昵称颜色
            case R.id.tvVipNameColor: {
                VipNameColorActivity.start(getActivity());
                break;
            }
            //退出app
            case R.id.tvQuitApp:
                // Logout only runs from the positive button. The negative button gets a null
                // listener, so no code of this class runs on cancel.
                new TipDialog(getActivity()).setTitle(getString(R.string.aml_str_exit_login_tip)).setMessage(getString(R.string.aml_str_exit_no_msg_tip))
                        .setPositiveButton(getString(R.string.aml_str_sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogoutHelper.logout(getActivity());
                            }
                        }).setNegativeButton(getString(R.string.aml_str_cancel), null).show();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settting;
    }

    /**
     * No broadcast action is handled here, so the cache size is refreshed only by initView and by
     * a completed clear.
     */
    @Override
    public void onEvent(String action) {

    }

    /**
     * 更新缓存大小
     */
    private void updateCacheSize() {
        // A failure while sizing any directory skips the remaining steps and leaves cacheSizeView
        // with its previous text; the error is only logged.
        try {
            long totalSize = 0;
            // Sums the general cache plus the two svga folders that showClearCacheDialog also
            // deletes; for example, sizes of 4, 10 and 0 bytes give 14, which is passed to
            // formatSize.
            totalSize += FileSizeUtil.getSize(CacheDirs.getCacheDir());
            totalSize += FileSizeUtil.getSize(CacheDirs.getDir("svga"));
            totalSize += FileSizeUtil.getSize(CacheDirs.getDir("svgaCache"));
            cacheSizeView.setText(FileSizeUtil.formatSize(totalSize));
        } catch (Exception e) {
            LogUtil.logError("获取缓存大小失败！", e);
        }
    }

    /**
     * 显示清除缓存弹窗
     */
    private void showClearCacheDialog() {
        new TipDialog(this).setTitle(getString(R.string.aml_tip_tip)).setMessage(getString(R.string.aml_str_clear_cache_tip))
                .setPositiveButton(getString(R.string.aml_str_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The steps run in order inside one try. If clearCache or either delete
                        // throws, the later deletes, the success toast and the size refresh are
                        // all skipped, and only a log line is written.
                        try {
                            //删除缓存文件
                            CacheDirs.clearCache();
                            // The svga folders are removed by path separately from clearCache.
                            // These are the same directories summed in updateCacheSize, so the
                            // refreshed size counts the same set.
                            MediaUtil.deletePath(CacheDirs.getDir("svga").getPath());
                            MediaUtil.deletePath(CacheDirs.getDir("svgaCache").getPath());
                            //提示
                            UiHelper.showToast(getString(R.string.aml_tip_clear_cache_success));
                            //刷新缓存大小
                            updateCacheSize();
                        } catch (Exception e) {
                            LogUtil.logError("清除缓存失败！", e);
                        }
                    }
                }).setNegativeButton(getString(R.string.aml_str_cancel), null).show();
    }

}
