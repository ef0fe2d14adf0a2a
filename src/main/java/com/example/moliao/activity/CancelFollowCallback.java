/*
 * Handles the reply to the unfollow request started from the confirmation dialog. On success it
 * hides the loading indicator, shows a toast, flips the row's follow flag, restyles the button and
 * shows an award dialog built from the reply. On failure it runs the base handling and hides the
 * indicator.
 */
package com.example.moliao.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;

import ui.UiHelper;

import network.ApiClient;

import helper.DialogHelper;

public class CancelFollowCallback extends ApiClient.ApiCallback<ResultEntity> {

    /**
     * Path to the row's FollowClickListener, which holds the activity, data bean and button being
     * changed.
     */
    private final CancelFollowClickListener cancelClickListener;

    public CancelFollowCallback(CancelFollowClickListener cancelClickListener, Activity activity) {
        super(activity);
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void onSuccess(@NonNull ResultEntity response) {
        cancelClickListener.followClickListener.activity.hideLoading();
        UiHelper.showToast(cancelClickListener.followClickListener.activity.getString(R
                .string.aml_tip_cancel_follow_success));
        // The flag is inverted locally rather than read from the reply, so a followed row (true)
        // becomes false; the button is then selected and shows the follow-him text.
        cancelClickListener.followClickListener.bean
                .setFollow(!cancelClickListener.followClickListener.bean.isFollow());
        cancelClickListener.followClickListener.followView
                .setSelected(!cancelClickListener.followClickListener.bean.isFollow());
        cancelClickListener.followClickListener.followView
                .setText(cancelClickListener.followClickListener.activity
                        .getString(cancelClickListener.followClickListener.bean
                                .isFollow() ? R.string.aml_str_followed : R.string.aml_str_follow_him));
        DialogHelper.showAwardDialog(cancelClickListener.followClickListener.activity.getActivity(),
                response,
                cancelClickListener.followClickListener.activity.getString(R.string.aml_str_work_award),
                cancelClickListener.followClickListener.activity.getString(R.string.aml_str_finish_follow_word));
    }

    @Override
    public void onFailure(String error) {
        super.onFailure(error);
        cancelClickListener.followClickListener.activity.hideLoading();
    }
}
