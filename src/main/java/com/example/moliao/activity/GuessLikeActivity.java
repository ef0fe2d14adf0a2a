/*
 * Shows recommended users one card at a time for a like or dislike choice. loadLikes appends
 * fetched users to likeList, a queue shared with the ChooseLikeView. The first non-empty result
 * binds that view once. The view then pulls cards through getNextItem and reports each choice to
 * onChoose, which sends a like or dislike request. The like and dislike buttons call swipe on the
 * view, the heart icon opens LikeMeActivity, and failures whose message has the daily-limit text
 * open a VIP dialog.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.CaiYouLikeEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.example.moliao.widget.ChooseLikeView;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import session.UserSession;

import network.ApiClient;

import dialogs.VipLimitDialog;

import ui.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 猜你喜欢的Activity页面
 */

public class GuessLikeActivity extends BaseAppCompatActivity {
    private ImageView rightIcon;
    /**
     * Works as a first-in, first-out queue: loadLikes appends to the end and getNextItem removes
     * from the front.
     */
    private final List<CaiYouLikeEntity.DataBean> likeList = new ArrayList<>();
    private ChooseLikeView chooseView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guess_you_like;
    }

    @Override
    public void onEvent(String text) {
    }

    private void loadLikes() {
        showLoading("");
        ApiClient.request(ApiClient.getApi().getRecommendList(UserSession.getUserId(), UserSession.getToken()),
                new ApiClient.ApiCallback<CaiYouLikeEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull CaiYouLikeEntity entity) {
                        hideLoading();
                        // If the data is null or empty, the queue is left alone. If the first load
                        // is empty, chooseView stays null, so the buttons only show a toast.
                        if (null != entity.getData() && !entity.getData().isEmpty()) {
                            likeList.addAll(entity.getData());
                            // This is called after every non-empty load, but it only binds the
                            // view the first time; later loads just add to the queue.
                            setupChooseView();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        hideLoading();
                        showError(message);
                    }
                });
    }

    private void setupChooseView() {
        // Stops the listener from being set again when later pages arrive.
        if (null != chooseView) {
            return;
        }
        chooseView = findViewById(R.id.chooseLikeView);
        chooseView.setListener(new ChooseLikeView.ChooseListener<CaiYouLikeEntity.DataBean>() {
            @Override
            public void onChoose(String toUserId, int type) {
                // Type 0 sends a dislike and type 1 sends a like; other values send nothing.
                if (type == 0) {//不喜欢
                    ApiClient.request(ApiClient.getApi().dislike(toUserId),
                            new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                                @Override
                                public void onSuccess(@NonNull ResultEntity entity) {
                                    hideLoading();
                                    UiHelper.showToast(getString(R.string.aml_tip_no_like));
                                }

                                @Override
                                public void onFailure(String message) {
                                    super.onFailure(message);
                                    hideLoading();
                                    showError(message);
                                }
                            });
                } else if (type == 1) {//喜欢
                    ApiClient.request(ApiClient.getApi().like(toUserId),
                            new ApiClient.ApiCallback<ResultEntity>(getActivity()) {
                                @Override
                                public void onSuccess(@NonNull ResultEntity entity) {
                                    hideLoading();
                                    UiHelper.showToast(getString(R.string.aml_tip_like));
                                }

                                @Override
                                public void onFailure(String message) {
                                    super.onFailure(message);
                                    hideLoading();
                                    showError(message);
                                }
                            });

                }
            }

            @Override
            public CaiYouLikeEntity.DataBean getNextItem() {
                // Hands out the oldest queued user, so cards come in the order the server returned
                // them.
                if (!likeList.isEmpty()) {
                    return likeList.remove(0);
                }
                // When the queue is empty this shows a toast, starts another fetch and returns
                // null; the new users reach the queue later through loadLikes' onSuccess.
                UiHelper.showToast(getString(R.string.aml_tip_no_girls));
                if (likeList.size() < 10) {
                    loadLikes();
                }
                return null;
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GuessLikeActivity.class);
        activity.startActivity(intent);
    }

    private void showError(String message) {
        // message must not be null here. Only failures whose text contains the daily-limit phrase
        // open the VIP dialog; the base callback has already handled the failure.
        if (message.contains("每日限制")) {
            new VipLimitDialog(getActivity())
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog's positive button takes the user to the VIP page.
                            MyVipActivity.start(getActivity());
                        }
                    })
                    .show();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_guess_like));
        setStatusBar(false, R.color.like_yellow);

        // Clicks on both buttons and on the heart icon are handled by noFastClick, matched by view
        // id.
        findViewById(R.id.tvUnLike).setOnClickListener(this);
        findViewById(R.id.tvLike).setOnClickListener(this);

        rightIcon = findViewById(R.id.imgRight);
        UiHelper.loadImage(getActivity(), rightIcon, R.mipmap.icon_like_heart_white);
        rightIcon.setOnClickListener(this);

        // The first fetch starts here, and chooseView is bound when it returns data.
        loadLikes();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.imgRight:
                LikeMeActivity.start(getActivity());
                break;
            case R.id.tvLike:
                // Before the first non-empty load, chooseView is null, so tapping a button shows a
                // waiting toast instead.
                if (null != chooseView) {
                    // The like button passes true and the dislike button passes false.
                    chooseView.swipe(true);
                } else {
                    UiHelper.showToast(getString(R.string.aml_tip_don_not_worry));
                }
                break;
            case R.id.tvUnLike:
                if (null != chooseView) {
                    chooseView.swipe(false);
                } else {
                    UiHelper.showToast(getString(R.string.aml_tip_don_not_worry));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // chooseView is still null here if no data ever arrived.
        UiHelper.release(chooseView);
    }
}
