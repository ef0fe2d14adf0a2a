/*
 * Shows one switch that mirrors the user's push setting on the server. On open, initView binds the
 * switch and loadPushState fetches the stored state, applying it only when the response carries
 * data. Each tap, routed through noFastClick, sends the switch's new checked state as 1 or 0. On
 * success the switch keeps that state; on failure it is set back to the opposite value.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.QiubiteEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.SwitchButton;

import network.ApiClient;

public class QiubiteActivity extends BaseAppCompatActivity {

    private SwitchButton pushSwitch;

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, QiubiteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_cupid));
        setStatusBar(true, R.color.transparent_base);
        pushSwitch = findViewById(R.id.sbQiubite);
        pushSwitch.setOnClickListener(this);
        loadPushState();
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        if (view.getId() == R.id.sbQiubite) {
            updatePushSetting(pushSwitch.isChecked());
        }
    }

    private void updatePushSetting(boolean checked) {
        // checked is the switch state right after the tap, so turning the switch on sends 1 and
        // turning it off sends 0.
        ApiClient.request(ApiClient.getApi().updatePush(checked ? 1 : 0), new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull ResultEntity baseEntity) {
                hideLoading();
                // Re-applies the value the server accepted, so the switch matches the stored
                // setting.
                pushSwitch.setChecked(checked);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                hideLoading();
                // The server kept its value, so the switch goes back to it.
                pushSwitch.setChecked(!checked);
            }
        });
    }

    private void loadPushState() {
        ApiClient.request(ApiClient.getApi().getPushState(), new ApiClient.ApiCallback<QiubiteEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull QiubiteEntity baseEntity) {
                // A response without data leaves the switch as it is.
                if (baseEntity.getData() != null) {
                    pushSwitch.setChecked(baseEntity.getData().isOpenPush());
                }
            }
        });
    }

    /**
     * No string events are handled on this screen.
     */
    @Override
    public void onEvent(String s) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qiubite;
    }
}
