/*
 * Runs the startup sequence. A relaunch that only brings an existing task to the front is finished
 * at once. Otherwise privacy consent is checked, and an agreement dialog is shown (with a second,
 * exit-capable dialog on decline) until consent is stored. After consent, initAfterPrivacy starts
 * a home-config request without waiting for it and then checkFirstUse. That asks for the
 * phone-state permission on first use and reaches proceed either directly or from
 * onRequestPermissionsResult. proceed either tries a stored login or runs a per-second countdown
 * on the shared handler that ends on the login screen. releaseHandler cancels that countdown
 * wherever the screen leaves.
 */
package com.example.moliao.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.HomeConfigEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

import storage.PrefsStore;

import common.ActivityStack;
import ui.UiHelper;

import permission.PermissionHelper;

import logging.LogUtil;

import config.PrefKeys;

import network.ApiClient;

import account.LoginCallback;
import account.LoginHelper;

import dialog.AgreementDialog;

//启动界面
public class QidongActivity extends BaseAppCompatActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_qidong;
    }

    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context, QidongActivity.class);
        // SINGLE_TOP stops a second copy from stacking when this screen is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onEvent(String event) {
        // A login that succeeds anywhere else posts this event, which closes the splash screen.
        switch (event) {
            case "LOGIN_SUCCESS":
                 finish();
                 break;
        }
    }

    /**
     * Asked for only on the first-use path in checkFirstUse.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Drives the countdown ticks. releaseHandler sets it to null, so release happens once and any
     * later call does nothing.
     */
    private Handler handler = new Handler();

    private ImageView splashImage;
    private TextView countdownView;

    /**
     * Reached from stored consent or from either agree button. The config request is asynchronous
     * and does not hold back checkFirstUse.
     */
    private void initAfterPrivacy(){
        loadHomeConfig();
        checkFirstUse();
    }

    /**
     * The countdown value shown on screen; proceed resets it to 2 before each countdown starts.
     */
    private int countdown = 2;

    private void releaseHandler(){
        if (handler != null) {
            LogUtil.log("removeCallbacksAndMessages");
            // Clears the pending countdown runnable, so a tick can't open the login screen after
            // the splash has moved on or been destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        LogUtil.log("system.time.qidong:" + System.currentTimeMillis());
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {// 防止重复启动
            // Finishes before the views are looked up or consent is checked, so nothing else
            // starts for this duplicate instance.
            finish();
            return;
        }
        splashImage = findViewById(R.id.image0);
        countdownView = findViewById(R.id.tvTime);
        checkPrivacy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(splashImage);
        // Cancels any pending tick so the countdown stops with the activity.
        releaseHandler();
        LogUtil.log("onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.log("onRequestPermissionsResult");
        // grantResults is not read, so startup continues whether or not the permission was
        // granted.
        if (PermissionHelper.REQUEST_CODE == requestCode) {
            proceed();
        }
    }

    private void checkLogin(){
        // With no stored login the login screen opens. Otherwise LoginHelper tries to log in and
        // reports through the callback below.
        if (!LoginHelper.isLogin()) {
            openLogin(getString(R.string.aml_tip_no_login));
        } else {
            LoginCallback callback = new LoginCallback() {
                @Override
                public void success() {
                    // Each callback does nothing once the activity is finishing, so a result after
                    // the screen closes has no effect.
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    // The countdown is cancelled before the main screen opens, so it can't also
                    // open the login screen.
                    releaseHandler();
                    LoginHelper.enterMain(getActivity());
                    finish();
                }

                @Override
                public void onError(String msg) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    UiHelper.showToast(msg);
                    // The error is shown as a toast, and then the login screen is opened.
                    openLogin(msg);
                }

                @Override
                public void onProgress(String tip) {
                    if (isFinishing()) {
                        return;
                    }
                    showLoading(tip);
                }
            };
            LoginHelper.create(getActivity(), callback).login();
        }
    }

    private void checkPrivacy(){
        // The flag is written only by the agree buttons below, so the dialogs appear on each
        // launch until the user agrees.
        if (PrefsStore.getInstance().getBoolean("SAVE_PRIVACY")) {
            initAfterPrivacy();
        } else {
            new AgreementDialog(getActivity()).setOnAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both agree buttons run the same order: store consent, start the SDKs,
                    // register this activity on the stack, then continue startup.
                    PrefsStore.getInstance().putBoolean("SAVE_PRIVACY", true);
                    FriendsCircleApplication.initSdks();
                    ActivityStack.getInstance().addActivity(getActivity());
                    initAfterPrivacy();
                }
            }).setCancelButton(getString(R.string.aml_str_no_agree), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining once only shows a toast and a second dialog; only that dialog's
                    // exit button closes the app screen.
                    UiHelper.showToast(getString(R.string.aml_tip_agree_user_agree));
                    new AgreementDialog(getActivity()).setOnAgreeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PrefsStore.getInstance().putBoolean("SAVE_PRIVACY", true);
                            FriendsCircleApplication.initSdks();
                            ActivityStack.getInstance().addActivity(getActivity());
                            initAfterPrivacy();
                        }
                    }).setCancelButton(getString(R.string.aml_str_exit), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }).show();
                }
            }).show();
        }
    }

    private void checkFirstUse(){
        // Returning users skip the permission check. On first use, proceed runs here only if
        // requestPermission returns true.
        if (PrefsStore.getInstance().getBoolean("NOFIRSTUSED")) {
            proceed();
        } else {
            if (PermissionHelper.requestPermission(this, REQUIRED_PERMISSIONS)) {
                proceed();
            }
        }
    }

    private void loadHomeConfig(){
        // A failure is ignored, and startup does not wait for or depend on this response.
        ApiClient.request(ApiClient.getApi().getHomeConfig(), new ApiClient.ApiCallback<HomeConfigEntity>(true) {
            @Override
            public void onSuccess(@NonNull HomeConfigEntity result) {
                // With no data in the response, none of the config values are stored.
                if(result.getData() == null) {
                    return;
                }
                // seconds to milliseconds
                if (result.getData().getMsgOverdue() > 0) {
                    // Only positive values are stored, so, for example, 30 is saved as 30000 and 0
                    // keeps the previous setting.
                    PrefKeys.setMsgOverdue(result.getData().getMsgOverdue() * 1000);
                }
                // The customer-service value is stored only when non-empty, while the "second"
                // value is always stored as it comes.
                if (!TextUtils.isEmpty(result.getData().getCustomerServers())) {
                    PrefKeys.setCustomerServers(result.getData().getCustomerServers());
                }
                PrefKeys.setSecond(result.getData().getSecond());
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void runCountdown(){
        // Each tick is posted one second after the previous one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdownView.setText("跳过("+ countdown +")");
                // Starting from 2, the label shows 2, 1 and then 0 on successive ticks. The
                // post-decrement makes the last test 0 > 0 fail, leaving countdown at -1 and
                // opening login after about three seconds.
                if (countdown-- > 0) {
                    runCountdown();
                } else {
                    openLogin(getString(R.string.aml_str_format_welcome,
                            getString(R.string.aml_app_name)));
                }
            }
        }, 1000);
    }

    private void proceed(){
        if (PrefsStore.getInstance().getBoolean("NOFIRSTUSED")) {
            checkLogin();
        } else {
            // The value is reset here so the countdown starts from 2 each time.
            countdown = 2;
            runCountdown();
        }
    }

    private void openLogin(String tip){
        // Stops the countdown first, so a pending tick can't open the login screen a second time.
        releaseHandler();
        UserLoginActivity.start(this);
        finish();
    }
    
}
