/*
 * First step of binding or changing the user's phone number. The user types a number, and the next
 * button turns selected once the text reaches 11 characters. Clicking it requests an SMS code for
 * that number and, on success, opens CodeInputActivity with the phone and closes this screen. The
 * flag extra chooses only the title; the request and the next screen are the same in both modes.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import network.ApiClient;

public class ChangePhone1Activity extends BaseAppCompatActivity {

    private EditText phoneInput;
    private TextView nextButton;
    /**
     * Read from the "flag" extra. 0 shows the bind title and any other value shows the change
     * title; nothing else depends on it.
     */
    private int mode = 0;

    public static void start(Activity activity, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, ChangePhone1Activity.class);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_phone1;
    }

    @Override
    public void onEvent(String resultCode) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // A missing extra falls back to 0, so the screen shows the bind title.
        mode = getIntent().getIntExtra("flag", 0);

        if (mode == 0) {
            setTitleText(getString(R.string.aml_title_bind_phone));
        } else {
            setTitleText(getString(R.string.aml_title_unbind_change_phone));
        }

        setStatusBar(true, R.color.transparent_base);
        phoneInput = findViewById(R.id.etPhone);
        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only length is checked, not the characters. For example, "1380013800" (10 chars)
                // deselects the button and one more character selects it. Selection is only a
                // visual hint.
                String text = phoneInput.getText().toString();
                if (TextUtils.isEmpty(text) || text.length() < 11) {
                    nextButton.setSelected(false);
                } else {
                    nextButton.setSelected(true);
                }
            }
        });
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        if (v.getId() == R.id.tvNext) {
            final String phone = phoneInput.getText().toString();
            // The same length rule is checked again because the button can be clicked even when it
            // is not selected.
            if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                showLoading("");
                // The phone and the fixed value 5 are sent to sendSmsCode. Loading stays up until
                // one of the callbacks hides it.
                ApiClient.request(ApiClient.getApi().sendSmsCode(phone, 5), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity resultEntity) {
                        hideLoading();
                        UiHelper.showToast(getString(R.string.aml_tip_get_yzm_success));
                        int code = 1;
                        // CodeInputActivity receives the phone and the fixed code 1.
                        CodeInputActivity.start(getActivity(), phone, code);
                        // Finishing here means back from the code screen does not return to this
                        // number input.
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // The base handler receives a localized failure prefix followed by the
                        // server's message, and then loading is hidden.
                        super.onFailure(getString(R.string.aml_tip_get_yzm_fails) + errorMessage);
                        hideLoading();
                    }
                });
            } else {
                UiHelper.showToast(getString(R.string.aml_tip_input_phone_err));
            }
        }
    }


}
