/*
 * Handles the reply to a follow request sent straight from a fans-list button. On success it hides
 * the loading indicator, shows a toast, inverts the row's follow flag, restyles the button and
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

public class FollowCallback extends ApiClient.ApiCallback<ResultEntity> {

    private final FollowClickListener followClickListener;

    public FollowCallback(FollowClickListener followClickListener, Activity activity) {
        super(activity);
        this.followClickListener = followClickListener;
    }

    @Override
    public void onSuccess(@NonNull ResultEntity response) {
        followClickListener.activity.hideLoading();
        UiHelper.showToast(followClickListener.activity.getString(R.string.aml_str_follow_success));
        followClickListener.bean.setFollow(!followClickListener.bean.isFollow());
        // Selected means not followed, matching how MyFansActivity binds the button, so after a
        // follow the button is deselected and shows the followed text.
        followClickListener.followView.setSelected(!followClickListener.bean.isFollow());
        followClickListener.followView
                .setText(followClickListener.activity
                        .getString(followClickListener.bean.isFollow() ? R.string.aml_str_followed : R.string.aml_str_follow_him));
        DialogHelper.showAwardDialog(followClickListener.activity.getActivity(), response,
                followClickListener.activity.getString(R.string.aml_str_work_award),
                followClickListener.activity.getString(R.string.aml_str_finish_follow_word));
    }

    @Override
    public void onFailure(String error) {
        super.onFailure(error);
        followClickListener.activity.hideLoading();
    }
}
