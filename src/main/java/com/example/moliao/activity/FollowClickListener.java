/*
 * Click handler for one row's follow button in MyFansActivity. When the row is followed it asks
 * for confirmation and leaves the request to CancelFollowClickListener; otherwise it sends the
 * toggle-follow request directly with FollowCallback. Its package-private fields are the shared
 * row state that both callbacks update.
 */
package com.example.moliao.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.FansEntity;

import network.ApiClient;

import dialog.TipDialog;

public class FollowClickListener implements View.OnClickListener {

    final MyFansActivity activity;
    final String userId;
    final FansEntity.DataBean bean;
    final TextView followView;

    public FollowClickListener(MyFansActivity activity,
                               String userId,
                               FansEntity.DataBean bean,
                               TextView focus) {
        this.activity = activity;
        this.userId = userId;
        this.bean = bean;
        this.followView = focus;
    }

    @Override
    public void onClick(View v) {
        // Rows without a user id do nothing, and followChanged is not set for them.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Set before the request or dialog, so even a cancelled dialog marks the profile for
        // reload.
        activity.followChanged = true;
        if (bean.isFollow()) {
            // Unfollowing asks for confirmation first.
            new TipDialog(activity.getActivity())
                    .setTitle(activity.getString(R.string.aml_tip_tip))
                    .setMessage(activity.getString(R.string.aml_str_sure_no_follow))
                    .setPositiveButton("确定", new CancelFollowClickListener(this))
                    .setNegativeButton(activity.getString(R.string.aml_str_cancel), null)
                    .show();
        } else {
            activity.showLoading("");
            ApiClient.request(ApiClient.getApi().toggleFollow(userId),
                    new FollowCallback(this, activity.getActivity()));
        }
    }
}
