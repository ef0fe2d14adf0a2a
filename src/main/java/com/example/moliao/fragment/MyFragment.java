/*
 * Shows the signed-in user's profile page. initView wires the views and starts two network loads,
 * one for the profile and one for the banner list. A successful profile fetch stores the data in
 * UserSession and posts REFRESH_MY_INFO_VIEW, which comes back through onEventMessage to
 * bindUserInfo to fill the views. Clicks go through noFastClick, which needs a loaded profile and
 * otherwise prompts login and refetches before opening the matching screen. Failed loads are
 * retried through a lazily created Handler with growing delays, and onDestroy drops any retry
 * still pending.
 */
package com.example.moliao.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.example.moliao.R;
import com.example.moliao.activity.BlackHouseActivity;
import com.example.moliao.activity.ContactUsActivity;
import com.example.moliao.activity.ConversationActivity;
import com.example.moliao.activity.EditBaseActivity;
import com.example.moliao.activity.GuardActivity;
import com.example.moliao.activity.MyFansActivity;
import com.example.moliao.activity.MyFollowActivity;
import com.example.moliao.activity.MyVipActivity;
import com.example.moliao.activity.MyVisitorActivity;
import com.example.moliao.activity.MyWalletActivity;
import com.example.moliao.activity.PublicWebViewActivity;
import com.example.moliao.activity.PupilActivity;
import com.example.moliao.activity.RealAuthActivity;
import com.example.moliao.activity.SettingActivity;
import com.example.moliao.activity.UserDetailsActivity;
import com.example.moliao.activity.UserGiftBagActivity;
import com.example.moliao.activity.WealthCharmActivity;
import com.example.moliao.model.moliao.MyBannerListEntity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.example.moliao.view.GradientTextView;
import com.toivan.mt.camera.CameraActivity;
import com.youth.banner.Banner;

import com.example.moliao.gift.SvgaQueuePlayer;

import network.ApiClient;
import ui.UiHelper;
import config.AppState;
import permission.PermissionHelper;
import storage.PrefsStore;
import config.PrefKeys;
import session.UserSession;
import org.greenrobot.eventbus.EventBus;
import com.youth.banner.transformer.BannerDefaults;
import com.youth.banner.loader.BannerImageLoader;
import tools.CommonUtil;
import logging.LogUtil;
import dialog.TaskDialogs;
import base.BaseFragment;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

public class MyFragment extends BaseFragment {

    /**
     * Assigned only after a banner list with at least one item loads, so it stays null when the
     * list is empty or every load failed; onDestroy checks for that.
     */
    private Banner banner;
    private TextView followCountText;
    private TextView idText;
    private TextView fansCountText;
    private TextView wealthLevelText;
    private TextView charmLevelText;
    private ImageView sexImage;
    private ImageView placeholderImage;
    private View followLayout;
    private TextView followLabel;
    private View fansLayout;
    private TextView fansLabel;
    private View wealthLayout;
    private TextView wealthLabel;
    private View charmLayout;
    private TextView charmLabel;
    private TextView callTogetherText;
    private TextView openVipText;
    private TextView bagText;
    private TextView guardText;
    private TextView moneyText;
    private GradientTextView nameText;
    private View redPacketImage;
    /**
     * Cached profile, set by a successful fetch and by bindUserInfo; while it is null every click
     * handler stops early through getUserInfo.
     */
    private MyMainEntity.DataBean myInfo;

    /**
     * Static flag shared across instances; this class only clears it, after a successful profile
     * fetch with non-null data.
     */
    public static boolean needRefresh = false;

    private ImageView portraitImage;
    /**
     * Created by the first failed load and shared by both retry paths, so it stays null until
     * something fails.
     */
    private Handler handler;
    /**
     * Starts at 1 and is advanced only by postInfoLoad; banner retries read it without changing
     * it, so a banner retry waits 10 seconds times the number of profile retries scheduled so far
     * plus one.
     */
    private int retryCount = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void initView() {
        portraitImage = rootView.findViewById(R.id.imgPortrait);
        sexImage = rootView.findViewById(R.id.imgSex);
        idText = rootView.findViewById(R.id.tvID);
        nameText = rootView.findViewById(com.vd.mediaz.R.id.tvName);
        redPacketImage = rootView.findViewById(R.id.imgHaveRedPacket);
        openVipText = rootView.findViewById(R.id.tvOpenVip);
        bagText = rootView.findViewById(R.id.tvMyBag);
        guardText = rootView.findViewById(R.id.tvMyGuard);
        moneyText = rootView.findViewById(R.id.tvMoney);

        followLayout = rootView.findViewById(R.id.vertical1);
        fansLayout = rootView.findViewById(R.id.vertical2);
        wealthLayout = rootView.findViewById(R.id.vertical3);
        charmLayout = rootView.findViewById(R.id.vertical4);

        // The four stat blocks hold children with the same ids, so each number and label is looked
        // up inside its own block rather than from rootView.
        followCountText = followLayout.findViewById(R.id.tvNumber);
        followLabel = followLayout.findViewById(com.vd.mediaz.R.id.tvName);
        fansCountText = fansLayout.findViewById(R.id.tvNumber);
        fansLabel = fansLayout.findViewById(com.vd.mediaz.R.id.tvName);
        wealthLevelText = wealthLayout.findViewById(R.id.tvNumber);
        wealthLabel = wealthLayout.findViewById(com.vd.mediaz.R.id.tvName);
        charmLevelText = charmLayout.findViewById(R.id.tvNumber);
        charmLabel = charmLayout.findViewById(com.vd.mediaz.R.id.tvName);

        followLabel.setText(getString(R.string.aml_str_follow));
        fansLabel.setText(R.string.aml_str_fans);
        wealthLabel.setText(R.string.aml_str_wealth);
        charmLabel.setText(R.string.aml_str_charm);


        callTogetherText = rootView.findViewById(R.id.tvCallTogether);
        // The call-together entry is shown and made clickable only when the session user type is
        // 2; for any other type it is hidden and gets no listener.
        if (UserSession.getUserType() == 2) {
            callTogetherText.setVisibility(View.VISIBLE);
            callTogetherText.setOnClickListener(this);
        } else {
            callTogetherText.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.imgSetting).setOnClickListener(this);
        rootView.findViewById(R.id.imgEdit).setOnClickListener(this);
        rootView.findViewById(R.id.tvTask).setOnClickListener(this);
        rootView.findViewById(R.id.tvBlackHouse).setOnClickListener(this);
        rootView.findViewById(R.id.tvRealPerson).setOnClickListener(this);
        rootView.findViewById(R.id.tvContactUs).setOnClickListener(this);
        rootView.findViewById(R.id.tvLineKefu).setOnClickListener(this);
        rootView.findViewById(R.id.tvVisitor).setOnClickListener(this);
        // The camera entry is hidden in modes 1 and 3 and only gets its click listener in other
        // modes; bindUserInfo repeats this check on each refresh.
        if (AppState.mode == 1 || AppState.mode == 3) {
            rootView.findViewById(R.id.tvSetCanmera).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tvSetCanmera).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tvSetCanmera).setOnClickListener(this);
        }

        portraitImage.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        wealthLayout.setOnClickListener(this);
        charmLayout.setOnClickListener(this);
        openVipText.setOnClickListener(this);
        bagText.setOnClickListener(this);
        guardText.setOnClickListener(this);
        moneyText.setOnClickListener(this);

        // Both loads start at once and do not depend on each other; the profile views stay
        // unfilled until the REFRESH_MY_INFO_VIEW round trip completes.
        loadMyInfo();
        loadBanner();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        // When no profile is cached, getUserInfo shows the login dialog and starts a new fetch,
        // and the click is dropped; past this line myInfo is non-null for every case below.
        if (getUserInfo() == null) return;
        // The fragment context is assumed to be an Activity here and in loadMyInfo; a different
        // Context would fail the cast.
        Activity mActivity = (Activity) context;
        switch (v.getId()) {
            case R.id.imgPortrait: {
                UserDetailsActivity.start(mActivity, myInfo.getUserIds());
                break;
            }
            case R.id.imgSetting: {
                SettingActivity.launch(mActivity);
                break;
            }
            case R.id.imgEdit: {
                EditBaseActivity.start(mActivity);
                break;
            }
            case R.id.tvCallTogether: {
                PupilActivity.start(getActivity());
                break;
            }
            case R.id.tvTask: {
                // The task page URL is the profile's task URL with the session URL parameters
                // appended as plain text.
                PublicWebViewActivity.startWithUrl(mActivity,
                        getString(R.string.aml_title_work_centre),
                        myInfo.getTaskUrl() + UserSession.getUrlParams());
                break;
            }
            case R.id.tvBlackHouse: {
                BlackHouseActivity.start(mActivity);
                break;
            }
            case R.id.tvRealPerson: {
                RealAuthActivity.start(mActivity);
                break;
            }
            case R.id.tvContactUs: {
                ContactUsActivity.launch(mActivity);
                break;
            }
            case R.id.tvLineKefu: {
                ConversationActivity.start(mActivity, PrefKeys.getServiceUserId(), "在线客服");
                break;
            }
            case R.id.tvVisitor: {
                MyVisitorActivity.start(getActivity());
                break;
            }
            case R.id.tvSetCanmera: {
                // Opening the camera needs both the camera flag from AppState and the permissions
                // checked by PermissionHelper; with the flag on but permissions missing, nothing
                // happens here.
                if (AppState.isCameraEnabled()) {
                    if (PermissionHelper.hasPermissions(mActivity)) {
                        CameraActivity.dddeef(mActivity);
                    }
                } else {
                    UiHelper.showToast("功能待开放");
                }
                break;
            }
            case R.id.vertical1: {
                MyFollowActivity.start(mActivity, myInfo.getFollowCount());
                break;
            }
            case R.id.vertical2: {
                MyFansActivity.start(mActivity, myInfo.getFansCount());
                break;
            }
            case R.id.vertical3: {
                // The wealth and charm blocks open the same screen with 0 and 1 as its second
                // argument.
                WealthCharmActivity.start(getActivity(), 0);
                break;
            }
            case R.id.vertical4: {
                WealthCharmActivity.start(getActivity(), 1);
                break;
            }
            case R.id.tvOpenVip: {
                MyVipActivity.start(mActivity);
                break;
            }
            case R.id.tvMyBag: {
                UserGiftBagActivity.start(mActivity, myInfo.getUserIds(), getString(R.string.aml_str_my_bag));
                break;
            }
            case R.id.tvMyGuard: {
                GuardActivity.start(mActivity, myInfo.getUserIds(), getString(R.string.aml_str_my_guard));
                break;
            }
            case R.id.tvMoney: {
                MyWalletActivity.start(mActivity);
                break;
            }

        }

    }

    @Override
    public void onEventMessage(String msg) {
        // A reload request and a payment success both trigger a fresh fetch; the refresh message,
        // posted by loadMyInfo on success, only rebinds views from data already stored.
        switch (msg) {
            case "RELOAD_MY_INFO":
            case "PAY_SUCESS": {
                loadMyInfo();
                break;
            }
            case "REFRESH_MY_INFO_VIEW": {
                bindUserInfo();
                // In mode 1 analytics init runs on every refresh message, not just the first.
                if (AppState.mode == 1) {
                    FriendsCircleApplication.initAnalytics();
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("myFragment.onDestroy");
        // banner and handler are each created lazily, so both are null-checked; removing all
        // callbacks with a null token cancels any pending retry, which keeps the retry loops from
        // running after destruction.
        if (banner != null) {
            banner.ddddff();
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Reads the profile from UserSession rather than from myInfo, then copies it into myInfo. A
     * null session profile returns after the camera visibility step and leaves the earlier views
     * and cache as they were.
     */
    private void bindUserInfo() {
        if (AppState.mode == 1 || AppState.mode == 3) {
            rootView.findViewById(R.id.tvSetCanmera).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tvSetCanmera).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tvSetCanmera).setOnClickListener(this);
        }
        MyMainEntity.DataBean info = UserSession.getUserInfo();
        if (info == null) return;
        myInfo = info;
        SvgaQueuePlayer.display(context, rootView.findViewById(R.id.imgFrame), info.getPrortraitUrl());
        // Prepending an empty string turns the numeric counts into text for setText.
        followCountText.setText("" + info.getFollowCount());
        fansCountText.setText("" + info.getFansCount());
        wealthLevelText.setText("LV" + info.getWealthLevel());
        charmLevelText.setText("LV" + info.getCharmLevel());
        // An empty avatar URL skips loading, so whatever image the view already shows stays.
        if (!TextUtils.isEmpty(info.getAvatarUrl())) {
            UiHelper.loadAvatar(context, portraitImage, info.getAvatarUrl());
        }
        nameText.setGradientColor(info.getNicknameColor());
        nameText.setText(info.getNickname());
        idText.setText(getString(R.string.aml_str_format_id, String.valueOf(info.getUserId())));
        // The sex icon's selected state is used for gender 2 and cleared for any other value.
        sexImage.setSelected(info.getGender() == 2);
        // The red packet marker needs both user type 2 and the profile's show flag; if either is
        // false it is hidden.
        redPacketImage.setVisibility(
                UserSession.getUserType() == 2 && info.isRedPackageShow() ?
                        View.VISIBLE :
                        View.GONE
        );
    }

    /**
     * Despite the getter name this has side effects: each call while myInfo is null shows the
     * login dialog and starts another fetch, and still returns null, since the fetch finishes
     * later.
     */
    private MyMainEntity.DataBean getUserInfo() {
        if (myInfo == null) {
            UiHelper.showLoginDialog();
            loadMyInfo();
        }
        return myInfo;
    }

    private void loadMyInfo() {
        ApiClient.request(ApiClient.getApi().getMyInfo(), new ApiClient.ApiCallback<MyMainEntity>(((Activity) context)) {
            @Override
            public void onSuccess(@NonNull MyMainEntity t) {
                // A response with null data is ignored, leaving needRefresh, myInfo and the
                // session untouched, and no retry is scheduled for it.
                if (t.getData() == null) return;
                needRefresh = false;
                myInfo = t.getData();
                UserSession.saveMyInfo(t.getData());
                // The views are not updated here directly; the posted string goes through EventBus
                // to onEventMessage, which calls bindUserInfo.
                EventBus.getDefault().post("REFRESH_MY_INFO_VIEW");
            }

            @Override
            public void onFailure(String error) {
                // Every failure schedules another attempt through the handler, so requests keep
                // repeating until one succeeds or the fragment is destroyed.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                postInfoLoad();
            }
        });

    }

    @Override
    public void checkRealPersonTask() {
        super.checkRealPersonTask();
        // With no profile yet, taskChecked is reset so the check can run again later. With a
        // profile, the tip runs at most once per stored day: the per-user date key is compared
        // with today, and markDone is called whenever the dates differ, even for genders other
        // than 1 and 2 where no tip is shown.
        if (myInfo != null) {
            if(!PrefsStore.getInstance().getString(PrefKeys.userKey("TASK_REAL_PERSON")).
                    equals(UiHelper.getToday())) {
                if(myInfo.getGender() == 1) {
                    // Male users see the tip only when getBallImage is 1; getUserInfo here cannot
                    // hit its null branch because myInfo was checked above.
                    if(myInfo.getBallImage() == 1) {
                        TaskDialogs.showMaleTip(getActivity(), myInfo.getRealPeople(), getUserInfo().getGender());
                    }
                } else if(myInfo.getGender() == 2) {
                    TaskDialogs.showFemaleTip((Activity) context);
                }
                TaskDialogs.markDone();
            }
        } else {
            taskChecked = false;
        }
    }

    private void loadBanner() {
        ApiClient.request(ApiClient.getApi().getBannerList(1), new ApiClient.ApiCallback<MyBannerListEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull MyBannerListEntity t) {
                // A null or empty list leaves the banner layout hidden and schedules no retry;
                // only onFailure retries.
                if (t.getData() == null || t.getData().isEmpty()) {
                    return;
                }
                rootView.findViewById(R.id.layoutBanner).setVisibility(View.VISIBLE);
                banner = rootView.findViewById(R.id.myBanner);
                // Banner setup calls run on each successful load, before the final call at the
                // end.
                banner.ddded(t.getData());
                banner.ddddf1(BannerDefaults.DEFAULT);
                banner.dddd11(5000);
                banner.ddddfe(true);
                banner.dddd1(1);
                banner.dddedd(6);
                banner.ddde(new BannerImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Image loads are skipped once the hosting activity is finishing.
                        if (((Activity)MyFragment.this.context).isFinishing()) {
                            return;
                        }
                        // Only items of the banner entity type get an image and a click handler;
                        // other objects leave the view unchanged.
                        if (path instanceof MyBannerListEntity.DataBean) {
                            MyBannerListEntity.DataBean data = ((MyBannerListEntity.DataBean) path);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            UiHelper.loadImage(MyFragment.this.context, imageView,
                                    data.getAdverImageUrl());
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The fast-click guard stops repeated taps from opening
                                    // several web pages; the page uses this item's title and H5
                                    // URL.
                                    if (CommonUtil.isFastClick()) return;
                                    PublicWebViewActivity.startWithUrl(context, data.getTitle(), data.getH5Url());
                                }
                            });
                        }
                    }
                });
                banner.dddeef();
            }

            @Override
            public void onFailure(String error) {
                // Failures after destruction stop the loop, since a retry posted then would
                // outlive the fragment.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                postBannerLoad();
            }
        });
    }

    /**
     * Reuses the shared handler and the current retryCount without increasing it, so banner delays
     * only grow after profile failures.
     */
    private void postBannerLoad() {
        if(handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        }, retryCount * 10000);
    }

    /**
     * Creates the shared handler on first use if the banner path has not already done so.
     */
    private void postInfoLoad() {
        if(handler == null) {
            handler = new Handler();
        }
        // each retry waits 10 seconds longer than the previous one
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMyInfo();
            }
        }, retryCount++ * 10000);
    }
}
