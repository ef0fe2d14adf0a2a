/*
 * Runs the login screen, where the user picks SMS code, password, WeChat or QQ login. Each path
 * first checks the agreement box, then validates its input and hands the work to LoginHelper with
 * one shared callback. The ViewFlipper holds the code page at child 0 and the password page at
 * child 1, and the chooser buttons hide themselves before showing it. On success the callback
 * enters the main screen. A "firstLogin" error opens a profile screen keyed by the phone number or
 * a stored open id, and a LOGIN_SUCCESS event closes this activity.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import storage.PrefsStore;

import ui.UiHelper;

import common.ResUtil;

import logging.LogUtil;

import network.ApiClient;

import account.LoginCallback;
import account.ShareUtil;
import session.UserSession;
import account.LoginHelper;

import widget.CodeCountDownTimer;
import helper.StatusBarHelper;

public class UserLoginActivity extends BaseAppCompatActivity {

    /**
     * Values for loginType; onError switches on them to decide which identifier goes to the
     * profile screen.
     */
    public static final int TYPE_CODE = 0;
    public static final int TYPE_PSW = 1;
    public static final int TYPE_WX = 2;
    public static final int TYPE_QQ = 3;

    /**
     * Each doXxxLogin sets this before the agreement check, so it records the last method tried
     * even when that attempt stops early. onError reads it to choose which field to submit.
     */
    private int loginType = TYPE_CODE;//0短信登录，1密码登录，2微信，3QQ
    /**
     * Stays null until an SMS code has been sent successfully, which is why onDestroy checks it
     * before cancelling. Each successful send creates a new timer.
     */
    private CodeCountDownTimer countDownTimer;

    private ImageView logoView;
    private EditText phoneInput, pswInput, codePhoneInput, codeInput;
    private CheckBox agreeCheckBox;
    /**
     * Assigned by doCodeLogin or doPswLogin before their length checks, so it can still hold a
     * number that was then rejected.
     */
    private String phone;
    private ViewFlipper flipper;
    /**
     * Both open ids are filled only in onError's first-login branch, from PrefsStore.
     */
    private String wxOpenId;
    private String qqOpenId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
        findViewById(R.id.tvCode).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvCodeLogin).setOnClickListener(this);
        findViewById(R.id.tvChooseMsgLogin).setOnClickListener(this);
        findViewById(R.id.tvChoosePswLogin).setOnClickListener(this);
        findViewById(R.id.tvCodeToPsw).setOnClickListener(this);
        findViewById(R.id.tvPswToCode).setOnClickListener(this);
        findViewById(R.id.tvForgetPsw).setOnClickListener(this);
        findViewById(R.id.imgWXLogin).setOnClickListener(this);
        findViewById(R.id.imgQQLogin).setOnClickListener(this);
        findViewById(R.id.imgWXLogin1).setOnClickListener(this);
        findViewById(R.id.imgQQLogin1).setOnClickListener(this);
        findViewById(R.id.tvAgree).setOnClickListener(this);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        // layout4 may be missing from the layout, hence the null check. When it exists, tapping it
        // ticks the agreement box.
        if (findViewById(R.id.layout4) != null) {
            findViewById(R.id.layout4).setOnClickListener(this);
        }
        logoView = findViewById(R.id.imgLogo);
        agreeCheckBox = findViewById(R.id.cbRegister);
        flipper = findViewById(R.id.imgViewFlipper);
        phoneInput = findViewById(R.id.etPhone);
        pswInput = findViewById(R.id.etPsw);
        codePhoneInput = findViewById(R.id.etCodePhone);
        codeInput = findViewById(R.id.etCode);
        // Must run after flipper is assigned above, or setInAnimation would be called on null.
        initAnimations();
        StatusBarHelper.init(getActivity());
    }

    /**
     * Both page switches, to child 0 or child 1, play the same slide-in-right and slide-out-left
     * pair.
     */
    private void initAnimations() {
        flipper.setInAnimation(this, R.anim.slide_in_right);
        flipper.setOutAnimation(this, R.anim.slide_out_left);
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        // The two chooser buttons hide the chooser and fall into the page switch. tvPswToCode and
        // tvCodeToPsw only change the displayed page.
        switch (v.getId()) {
            case R.id.tvChooseMsgLogin:
                findViewById(R.id.tvChooseMsgLogin).setVisibility(View.GONE);
                findViewById(R.id.tvChoosePswLogin).setVisibility(View.GONE);
                findViewById(R.id.imgWXLogin).setVisibility(View.GONE);
                findViewById(R.id.imgQQLogin).setVisibility(View.GONE);
                findViewById(R.id.imgWXLogin1).setVisibility(View.VISIBLE);
                findViewById(R.id.imgQQLogin1).setVisibility(View.VISIBLE);
                // falls through to show the code login page
            case R.id.tvPswToCode:
                flipper.setVisibility(View.VISIBLE);
                flipper.setDisplayedChild(0);
                break;
            // Unlike the SMS chooser, this leaves imgWXLogin and imgQQLogin visible and does not
            // reveal the alternate icons.
            case R.id.tvChoosePswLogin:
                findViewById(R.id.tvChoosePswLogin).setVisibility(View.GONE);
                findViewById(R.id.tvChooseMsgLogin).setVisibility(View.GONE);
                // falls through to show the password login page
            case R.id.tvCodeToPsw:
                flipper.setVisibility(View.VISIBLE);
                flipper.setDisplayedChild(1);
                break;

            case R.id.tvCode:
                requestSmsCode();
                break;
            case R.id.tvCodeLogin:
                doCodeLogin();
                break;
            case R.id.tvLogin:
                doPswLogin();
                break;
            case R.id.tvForgetPsw:
                SetPasswordActivity.start(this, 0);
                break;
            case R.id.tvPrivacy:
                PublicWebViewActivity.startWithUrl(getActivity(), getString(R.string.aml_str_user_privacy), ResUtil.getString(R.string.aml_url_user_privacy));
                break;
            case R.id.tvAgree:
                PublicWebViewActivity.startWithUrl(getActivity(), getString(R.string.aml_str_user_agree), ResUtil.getString(R.string.aml_url_user_agree));
                break;
            case R.id.imgQQLogin:
            case R.id.imgQQLogin1:
                doQqLogin();
                break;
            case R.id.imgWXLogin:
            case R.id.imgWXLogin1:
                doWxLogin();
                break;
            // Only ever sets the box to checked; unchecking is left to the CheckBox itself.
            case R.id.layout4:
                agreeCheckBox.setChecked(true);
                break;
        }
    }

    /**
     * Sets the type, stops if the agreement box is unchecked, and otherwise starts QQ login. It
     * passes 30 * 1000 = 30000 as an extra argument that the code and password paths do not pass.
     */
    private void doQqLogin() {
        loginType = TYPE_QQ;
        if (checkAgree()) {
            return;
        }
        LoginHelper.create(this, 30 * 1000, loginCallback).loginQq();
    }

    private void doWxLogin() {
        loginType = TYPE_WX;
        if (checkAgree()) {
            return;
        }
        LoginHelper.create(this, 30 * 1000, loginCallback).loginWx();
    }

    /**
     * Unlike the login paths, this does not check the agreement box. Its local phone shadows the
     * field, so the field keeps its previous value.
     */
    private void requestSmsCode() {
        String phone = codePhoneInput.getText().toString().trim();
        // Only the trimmed length is checked and not the digits, so "1380013800" (10 chars) is
        // rejected but any 11-char string passes.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            UiHelper.showToast(getString(R.string.aml_tip_input_phone_err));
            return;
        }

        showLoading(getString(R.string.aml_str_get_ing));

        ApiClient.request(ApiClient.getApi().sendSmsCode(phone, 1), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity resultEntity) {
                hideLoading();
                UiHelper.showToast(getString(R.string.aml_tip_get_yzm_success));
                // The countdown is bound to tvCode and runs 60,000 ms in 1,000 ms steps.
                countDownTimer = new CodeCountDownTimer((TextView) findViewById(R.id.tvCode), 60 * 1000, 1000);
                countDownTimer.start();
            }

            @Override
            public void onFailure(String errMsg) {
                super.onFailure(errMsg);
                // Hides the loading dialog on failure as well, so it cannot stay on screen after
                // an error.
                hideLoading();
            }
        });
    }

    /**
     * Returns true when the user has NOT agreed, so callers stop on true. A toast is shown in that
     * case.
     */
    private boolean checkAgree() {
        if (!agreeCheckBox.isChecked()) {
            UiHelper.showToast(getString(R.string.aml_tip_read_agree_privacy));
            return true;
        }
        return false;
    }

    /**
     * Order: record the type, check agreement, read both fields, validate the phone and then the
     * code, save the phone, and start the login.
     */
    private void doCodeLogin() {
        loginType = TYPE_CODE;
        if (checkAgree()) {
            return;
        }
        // Kept in the field rather than a local so that onError can pass it to the first-login
        // profile step through getPhone.
        this.phone = codePhoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            UiHelper.showToast(getString(R.string.aml_tip_input_phone_err));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            UiHelper.showToast(getString(R.string.aml_str_input_yzm));
            return;
        }
        // loginByCode takes only the code, so the phone must be stored in UserSession before the
        // call.
        UserSession.savePhone(phone);
        LoginHelper.create(this, loginCallback).loginByCode(code);
    }

    /**
     * Validates as doCodeLogin does, then requires a trimmed password of at least 6 chars: "abc12"
     * is rejected and "abc123" passes.
     */
    private void doPswLogin() {
        loginType = TYPE_PSW;
        if (checkAgree()) {
            return;
        }
        this.phone = phoneInput.getText().toString().trim();
        String psw = pswInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            UiHelper.showToast(getString(R.string.aml_tip_input_phone_err));
            return;
        }
        if (TextUtils.isEmpty(psw) || psw.length() < 6) {
            UiHelper.showToast(getString(R.string.aml_tip_min_psw_length));
            return;
        }
        // loginByPsw takes no arguments, so both the phone and the password must be saved to
        // UserSession first.
        UserSession.savePhone(phone);
        UserSession.savePassword(psw);
        LoginHelper.create(getActivity(), loginCallback).loginByPsw();
    }

    /**
     * Shared by all four login methods. The loading dialog shown in onProgress is dismissed on both
     * success and failure.
     */
    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onProgress(String tip) {
            showLoading(tip);
            LogUtil.log("login process");
        }

        @Override
        public void success() {
            LogUtil.log("login success");
            hideLoading();
            LoginHelper.enterMain(getActivity());
        }

        @Override
        public void onError(String msg) {
            LogUtil.log("login fail", msg);
            hideLoading();
            // "firstLogin" acts as a marker string for an account that still needs profile data.
            // Any other message is shown to the user as a toast.
            if (msg.equals("firstLogin")) {
                UiHelper.showToast(getString(R.string.aml_str_finish_data));
                switch (loginType) {
                    case TYPE_CODE:
                    case TYPE_PSW:
                        // Code and password logins both pass the phone typed on their page, with
                        // an empty image URL.
                        MySetInformationActivity.updateField(getActivity(), "phone", phone, "");
                        break;
                    case TYPE_WX:
                        wxOpenId = PrefsStore.getInstance().getString("WX_OPEN_ID");
                        String wxLogoUrl = PrefsStore.getInstance().getString("WX_LOGO_IMG");
                        // If no open id was stored, only the toast appears and no profile screen
                        // opens. The same applies to QQ below.
                        if (!TextUtils.isEmpty(wxOpenId)) {
                            MySetInformationActivity.updateField(getActivity(), "wxOpenId", wxOpenId, wxLogoUrl);
                        }
                        break;
                    case TYPE_QQ:
                        qqOpenId = PrefsStore.getInstance().getString("QQ_OPEN_ID");
                        String qqLogoUrl = PrefsStore.getInstance().getString("QQ_LOGO_IMG");
                        if (!TextUtils.isEmpty(qqOpenId)) {
                            MySetInformationActivity.updateField(getActivity(), "qqOpenId", qqOpenId, qqLogoUrl);
                        }
                        break;
                    default:
                        LogUtil.logError(getString(R.string.aml_str_login_type_err));
                        break;
                }
            } else {
                UiHelper.showToast(msg);
            }
        }
    };

    @Override
    public void onEvent(String event) {
        // Closes the login screen when the app broadcasts a successful login, whichever method
        // produced it.
        if (event.equals("LOGIN_SUCCESS")) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to ShareUtil, alongside the base handling.
        ShareUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the logo and the first-row login icons.
        UiHelper.release(findViewById(R.id.imgLogo), findViewById(R.id.imgWXLogin), findViewById(R.id.imgQQLogin));
        ShareUtil.release();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserLoginActivity.class);
        activity.startActivity(intent);
    }

}
