/*
 * Shows a verification-code screen for a phone number and sends the code as soon as the input is
 * full. The launch extras pick the step: flag 0 checks the code for the current number and then
 * opens ChangePhone1Activity with flag 1, while flag 1 binds the given number with the code. A
 * 60-second countdown on the get-code label starts when the view is built and is cancelled in
 * onDestroy. The screen closes when the REFRESH_MY_INFO_VIEW event arrives, and a successful bind
 * posts RELOAD_MY_INFO on the default EventBus.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.BindPhoneEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.utils.CodeInputEditText;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import network.ApiClient;

import widget.CodeCountDownTimer;
import helper.DialogHelper;

import ui.UiHelper;
import org.greenrobot.eventbus.EventBus;

public class CodeInputActivity extends BaseAppCompatActivity {
    /**
     * Both extras are read back in initView; a flag other than 0 or 1 leaves the title unset, and
     * a full code input then sends no request.
     */
    public static void start(Activity context,String phone,int flag) {
        Intent starter = new Intent();
        starter.setClass(context,CodeInputActivity.class);
        context.startActivity(starter.putExtra("phone",phone).putExtra("flag",flag));
    }

    private TextView phoneView;
    private CodeInputEditText codeInput;
    private String phone;
    private CodeCountDownTimer codeTimer;
    private int flag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone_code;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A missing flag defaults to 0, the old-number step.
        flag = getIntent().getIntExtra("flag",0);
        phone = getIntent().getStringExtra("phone");

        phoneView = findViewById(R.id.tvPhone);
        codeInput = findViewById(R.id.etCode);
        if (flag == 0) {//原手机号获取验证码页
            setTitleText(getString(R.string.aml_title_base_phone_yzm));
        }
        else if (flag == 1) {//新手机号获取验证码页
            setTitleText(getString(R.string.aml_title_new_phone_yzm));
        }
        setStatusBar(true, R.color.transparent_base);

        phoneView.setText(phone);

        codeInput.setShowPassword(true);
        codeInput.setOnTextChangeListener(new CodeInputEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // This runs on every text change, but the code is sent only once the length
                // reaches the field's maximum, and it is read with getTextPassword rather than
                // from the shown text.
                if (text.length() >= codeInput.getMaxLength()) {
                    final String code = codeInput.getTextPassword();
                    if (flag == 0) {//原手机号获取验证码页
                        verifyOldPhone(code);
                    }
                    else if (flag == 1) {//新手机号获取验证码页
                        bindPhone(phone,code);
                    }
                }
            }
        });

        // Runs for 60000 ms with a 1000 ms tick, which is 60 one-second steps, and starts as soon
        // as the view is built.
        codeTimer = new CodeCountDownTimer((TextView) findViewById(R.id.tvGetCode),60000,1000);
        codeTimer.start();
    }

    @Override
    public void onEvent(String tag) {
        if (tag.equals("REFRESH_MY_INFO_VIEW")) {
            finish();
        }
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消倒计时
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    /*验证原手机号编辑页面的验证码*/
    private void verifyOldPhone(String code) {
        showLoading("");
        // On success the old-number step is done, so this screen is replaced by
        // ChangePhone1Activity with flag 1; a rejected code keeps the screen open and only shows
        // the server message.
        ApiClient.request(ApiClient.getApi().verifyCode(code), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity entity) {
                CodeInputActivity.this.hideLoading();
                if (entity.isSuccess()) {
                    ChangePhone1Activity.start(CodeInputActivity.this.getActivity(),1);
                    CodeInputActivity.this.finish();
                }
                else {
                    UiHelper.showToast(entity.getMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                CodeInputActivity.this.hideLoading();
            }
        });
    }

    /*绑定/更换手机号*/
    private void bindPhone(String phone,String code) {
        showLoading("");
        // Unlike verifyOldPhone, success here does not finish this screen; it shows a toast, posts
        // RELOAD_MY_INFO and shows the task reward dialog when the response carries data.
        ApiClient.request(ApiClient.getApi().bindPhone(phone,code), new ApiClient.ApiCallback<BindPhoneEntity>(true) {
            @Override
            public void onSuccess(@NonNull BindPhoneEntity entity) {
                // The loading indicator is hidden only while the activity is not finishing.
                if (!CodeInputActivity.this.getActivity().isFinishing()) {
                    CodeInputActivity.this.hideLoading();
                }
                UiHelper.showToast(CodeInputActivity.this.getString(R.string.aml_tip_bind_phone_success));
                EventBus.getDefault().post("RELOAD_MY_INFO");

                if (entity.getData() != null) {
                    DialogHelper.showTaskReward(entity.getData().getTaskName(),entity.getData().getTaskReward());
                }
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                CodeInputActivity.this.hideLoading();
            }
        });
    }
}
