package com.example.moliao.activity;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;

import network.ApiClient.ApiCallback;

import org.greenrobot.eventbus.EventBus;

import ui.UiHelper;

/**
 * Callback for realPersonAuth holding the activity and the reported type; only type 1 produces
 * feedback.
 */
public class RealPersonActivity$AuthCallback extends ApiCallback<ResultEntity> {
    public final RealPersonActivity activity;
    public final int type;

    public RealPersonActivity$AuthCallback(RealPersonActivity a, boolean showLoading, int type) {
        super(showLoading);
        this.activity = a;
        this.type = type;
    }

    @Override
    public void onSuccess(@NonNull ResultEntity baseEntity) {
        if (type == 1) {// 成功
            EventBus.getDefault().post("RELOAD_MY_INFO");
            UiHelper.showToast(activity.getString(R.string.aml_str_auth_success));

            // The reward dialog is raised from a separate thread after a delay and shown on
            // whatever activity is then on top.
            new Thread(new RealPersonActivity$AuthCallback$AwardTask(this, baseEntity)).start();
        }
    }

    @Override
    public void onFailure(String msg) {
        if (type == 1) {// 成功
            super.onFailure(activity.getString(R.string.aml_str_format_auth_fails_tip, msg));
        }
    }


}
