/*
 * Collects free-text feedback and submits it. The text watcher only toggles the selected look of
 * the done button. The real empty check happens on click, which then shows a loading dialog, posts
 * the text through ApiClient and closes the screen when the server reports success.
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

/**
 * 意见反馈
 */
public class SettingAdviseActivity extends BaseAppCompatActivity {

    /**
     * 启动当前页面
     *
     * @param activity 需要启动当前页面的 Activity
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingAdviseActivity.class);
        activity.startActivity(intent);
    }

    private EditText adviseEditText;
    private TextView doneView;

    @Override
    public void initView(Bundle savedInstanceState) {
        //颜色
        setStatusBar(true, R.color.transparent_base);
        //标题
        setTitleText(getString(R.string.aml_title_advise));
        //加载View
        doneView = findViewById(R.id.tvDone);
        adviseEditText = findViewById(R.id.etAdvise);
        //监听点击
        doneView.setOnClickListener(this);
        //监听输入
        adviseEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again rather than s, then trims, so whitespace-only text counts
                // as empty; for example, "  " leaves doneView unselected. Selection only changes
                // the look, and the click listener stays registered either way.
                String input = adviseEditText.getText().toString().trim();
                doneView.setSelected(!TextUtils.isEmpty(input));
            }
        });
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvDone:
                //判空
                String input = adviseEditText.getText().toString();
                // The check trims, but the untrimmed input is what gets submitted, so leading and
                // trailing spaces reach the server.
                if (TextUtils.isEmpty(input.trim())) {
                    UiHelper.showToast(getString(R.string.aml_str_empty_advise));
                    return;
                }
                //加载框
                showLoading("");
                //提交服务器
                ApiClient.request(ApiClient.getApi().submitAdvise(input), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity entity) {
                        //关闭加载框
                        hideLoading();
                        if (entity.isSuccess()) {
                            UiHelper.showToast(getString(R.string.aml_str_advise_success));
                            //关闭页面
                            finish();
                        } else {
                            // When the server rejects the submission, the screen stays open with
                            // the text intact, so the user can send again.
                            UiHelper.showToast(getString(R.string.aml_str_advise_fails));
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // super.onFailure keeps the base callback's failure handling before the
                        // loading dialog is closed.
                        super.onFailure(msg);
                        hideLoading();
                    }
                });
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_advise;
    }

    @Override
    public void onEvent(String action) {

    }

}
