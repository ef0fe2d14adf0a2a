/*
 * Positive-button handler of the unfollow confirmation dialog: it shows a loading indicator and
 * sends the toggle-follow request for the row's user, which CancelFollowCallback answers.
 */
package com.example.moliao.activity;

import android.view.View;

import network.ApiClient;

public class CancelFollowClickListener implements View.OnClickListener {

    /**
     * Package-private so CancelFollowCallback can reach the row state.
     */
    final FollowClickListener followClickListener;

    public CancelFollowClickListener(FollowClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }

    @Override
    public void onClick(View v) {
        followClickListener.activity.showLoading("");
        ApiClient.request(ApiClient.getApi().toggleFollow(followClickListener.userId),
                new CancelFollowCallback(this, followClickListener.activity.getActivity()));
    }
}
