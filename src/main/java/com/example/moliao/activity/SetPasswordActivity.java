/*
 * Handles two password flows chosen by the "flag" extra: 0 resets a forgotten password and 1
 * changes the current one. Both follow the same steps: request an SMS code with a countdown on the
 * code button, check the form, then call the matching API. A reset saves the phone and new
 * password, then logs in through LoginHelper and goes to the main screen. A change saves only the
 * password and closes. A LOGIN_SUCCESS event also closes this screen.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.LoginEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import network.ApiClient;

import account.LoginCallback;
import account.LoginHelper;
import session.UserSession;

import widget.CodeCountDownTimer;

public class SetPasswordActivity extends BaseAppCompatActivity {
    private TextView etPhone, etCode, tvCode;
    private TextView etNewPassword, etConfirmPassword, tvLogin;
    private CodeCountDownTimer countDownTimer;
    /**
     * 0 means reset and 1 means change. Any other value sets no title, and the code and submit
     * steps do nothing after their checks.
     */
    private int type = 0;

    public static void start(Activity activity, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, SetPasswordActivity.class);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_psw;
    }

    @Override
    public void onEvent(String action) {
        // Closes this screen once a login finishes, for example after the reset path logs in.
        if (action.equals("LOGIN_SUCCESS")) {
            finish();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("flag", 0);
        if (type == 0) {
            setTitleText(getString(R.string.aml_title_forget_psw));
        } else if (type == 1) {
            setTitleText(getString(R.string.aml_title_change_psw));
        }
        setStatusBar(true, R.color.transparent_base);

        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etNewPassword = findViewById(R.id.etNewPsw1);
        etConfirmPassword = findViewById(R.id.etNewPsw2);
        tvCode = findViewById(R.id.tvCode);

        tvLogin = findViewById(R.id.tvLogin);
        tvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // Change mode needs a bound, non-empty mobile number. Without one the screen closes. With
        // one, the number is filled in and locked. If there is no user info, the phone field stays
        // editable.
        if (type == 1 && UserSession.getUserInfo() != null) {
            if (!UserSession.getUserInfo().getBindMobile() || TextUtils.isEmpty(UserSession.getUserInfo().getMobile())) {
                UiHelper.showToast(getString(R.string.aml_tip_bind_phone_first));
                finish();
            } else {
                etPhone.setText(UserSession.getUserInfo().getMobile());
                etPhone.setEnabled(false);
            }
        }
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvCode:// 发送验证码
                requestCode();
                break;
            case R.id.tvLogin:// 提交
                submit();
                break;
        }
    }

    private void requestCode() {
        final String phone = etPhone.getText().toString().trim();
        // Only a minimum length of 11 is checked, so longer input is accepted.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            if (type == 0) {// 忘记密码
                showLoading(getString(R.string.aml_str_get_ing));
                // The second sendSmsCode argument differs by mode: 2 here and 6 in change mode.
                ApiClient.request(ApiClient.getApi().sendSmsCode(phone, 2), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity result) {
                        hideLoading();
                        UiHelper.showToast(getString(R.string.aml_tip_get_yzm_success));
                        // Passes 60,000 ms in total with a tick every 1,000 ms. The countdown
                        // starts only after the server accepts the request, so a failed request
                        // leaves the button as it was.
                        countDownTimer = new CodeCountDownTimer((TextView) findViewById(R.id.tvCode), 1000 * 60, 1000);
                        countDownTimer.start();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        hideLoading();
                    }
                });
            } else if (type == 1) {// 更改密码
                showLoading(getString(R.string.aml_str_get_ing));
                ApiClient.request(ApiClient.getApi().sendSmsCode(phone, 6), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity result) {
                        hideLoading();
                        UiHelper.showToast(getString(R.string.aml_tip_get_yzm_success));
                        countDownTimer = new CodeCountDownTimer((TextView) findViewById(R.id.tvCode), 1000 * 60, 1000);
                        countDownTimer.start();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        hideLoading();
                    }
                });
            }
        } else {
            UiHelper.showToast(getString(R.string.aml_tip_input_phone_err));
        }
    }

    private void submit() {
        final String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        final String etNewPwd = etNewPassword.getText().toString().trim();
        String etConfirm = etConfirmPassword.getText().toString().trim();
        // Checks run in this order: phone, code, a non-empty new password, then a matching
        // confirmation. The first one that fails shows its toast and stops.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            if (TextUtils.isEmpty(code)) {
                UiHelper.showToast(getString(R.string.aml_tip_input_yzm));
                return;
            }
            if (TextUtils.isEmpty(etNewPwd)) {
                UiHelper.showToast(getString(R.string.aml_str_input_new_psw));
                return;
            }
            // Both values are trimmed before this check, so " abc" and "abc" count as the same.
            if (!etNewPwd.equals(etConfirm)) {
                UiHelper.showToast(getString(R.string.aml_tip_different_psw));
                return;
            }

            if (type == 0) {// 忘记密码
                showLoading("");
                ApiClient.request(ApiClient.getApi().resetPassword(phone, code, etNewPwd), new ApiClient.ApiCallback<LoginEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull LoginEntity result) {
                        // The loading dialog stays up with a login message instead of closing,
                        // because startVerify follows straight after.
                        showLoading(getString(R.string.aml_str_login_ing1));

                        UiHelper.showToast(getString(R.string.aml_str_change_psw_success));
                        // The phone and new password are stored before the login step starts.
                        UserSession.savePhone(phone);
                        UserSession.savePassword(etNewPwd);
                        startVerify();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        hideLoading();
                    }
                });
            } else if (type == 1) {// 更改密码
                showLoading("");
                ApiClient.request(ApiClient.getApi().changePassword(phone, code, etNewPwd), new ApiClient.ApiCallback<LoginEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull LoginEntity result) {
                        // Change mode stores only the password, because the phone was prefilled
                        // and locked, then closes without logging in again.
                        showLoading(getString(R.string.aml_str_change_psw_success));
                        UiHelper.showToast(getString(R.string.aml_str_change_psw_success));
                        UserSession.savePassword(etNewPwd);
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        hideLoading();
                    }
                });
            }
        } else {
            UiHelper.showToast(getString(R.string.aml_tip_input_phone_err));
        }
    }

    /**
     * Runs the LoginHelper login. Progress messages update the loading dialog, an error hides it
     * and shows the message, and success hides it and opens the main screen.
     */
    private void startVerify() {
        LoginHelper.create(getActivity(), new LoginCallback() {
            @Override
            public void onProgress(String msg) {
                showLoading(msg);
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                UiHelper.showToast(msg);
            }

            @Override
            public void success() {
                hideLoading();
                LoginHelper.enterMain(getActivity());
            }
        }).login();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only if a code was sent successfully, so it is null-checked before
        // being cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
