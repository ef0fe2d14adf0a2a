/*
 * Invitation screen: loads the user's invitation figures from the server, fills the text views
 * with them, and after twelve seconds puts a line of payout records into a scrolling text view.
 * initView wires two buttons and starts the load. The success callback stores the data in
 * invitationData, which the share button reads later; until it arrives, sharing shows an error.
 * The other button opens the details screen.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.InvitationEntity;
import com.example.moliao.widget.AutoHTextView;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import network.ApiClient;

import session.UserSession;

import com.example.moliao.dialog.ShareDialog;

import ui.UiHelper;

public class PupilActivity extends BaseAppCompatActivity {

    private AutoHTextView marqueeView;
    private ShareDialog shareDialog;
    /**
     * Latest server data. It stays null until the first load succeeds, and the share click checks
     * for that.
     */
    private InvitationEntity.DataBean invitationData;

    private void loadInvitation() {
        showLoading("");
        ApiClient.request(ApiClient.getApi()
                .getInvitation(), new ApiClient.ApiCallback<InvitationEntity>(getActivity()) {

            @Override
            public void onSuccess(@NonNull InvitationEntity invitationEntity) {
                hideLoading();
                if (null == invitationEntity.getData()) return;
                fillViews(invitationEntity.getData());
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                hideLoading();
            }
        });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PupilActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Stores the data for the share click, then writes each figure as text with String.valueOf.
     */
    private void fillViews(InvitationEntity.DataBean data) {
        invitationData = data;
        if (TextUtils.isEmpty(data.getContent())) {
            ((TextView) findViewById(R.id.tvContent)).setText(invitationData.getContent());
        }

        // The badge image shows only while isActivity is true.
        findViewById(R.id.imgXianshi).setVisibility(invitationData.isActivity() ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.tvContent)).setText(invitationData.getContent());
        ((TextView) findViewById(R.id.tvAwardMoney)).setText(String.valueOf(invitationData.getNewUser()));
        ((TextView) findViewById(R.id.tvAwardPercent)).setText(String.valueOf(invitationData.getMasterCommission()));
        ((TextView) findViewById(R.id.tvMasterNum)).setText(String.valueOf(invitationData.getApprenticeNum()));
        ((TextView) findViewById(R.id.tvShizuNum)).setText(String.valueOf(invitationData.getGrandsonNum()));
        ((TextView) findViewById(R.id.tvAllNum)).setText(String.valueOf(invitationData.getMasterIncome()));

        startMarquee();
    }

    /**
     * Does nothing if the screen is closing or there are no records. Each non-null record is
     * formatted through a string resource with its nickname and amount, and the results are joined
     * with no separator added here.
     */
    private void startMarquee() {
        if (isFinishing()) return;
        if (null == invitationData || null == invitationData.getExtract() || invitationData.getExtract()
                .isEmpty()) return;
        StringBuilder builder = new StringBuilder();
        for (InvitationEntity.DataBean.Extract extract : invitationData.getExtract()) {
            if (extract == null) continue;
            builder.append(getString(R.string.aml_str_auto_money_text, extract.getNickname(), String.valueOf(extract.getMoney())));
        }

        // The text is set 12 * 1000 ms, that is 12 seconds, after the data arrives, through the
        // view's message queue.
        marqueeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                marqueeView.setText(builder.toString());
            }
        }, 12 * 1000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_pupil;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_my_invite));
        // Both buttons use the activity as their click listener; noFastClick below switches on
        // these two ids.
        findViewById(R.id.tvToAcceptPupil).setOnClickListener(this);
        findViewById(R.id.tvToAcceptDetail).setOnClickListener(this);

        marqueeView = findViewById(R.id.tvAutoShow);

        loadInvitation();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvToAcceptDetail:
                PupilDetailsActivity.start(getActivity());
                break;
            case R.id.tvToAcceptPupil:
                // Sharing needs the loaded data and a non-empty invitation address; before the
                // first successful load this branch always shows an error.
                if (null == invitationData || TextUtils.isEmpty(invitationData.getInvitationUrl())) {
                    UiHelper.showError();
                    return;
                }

                // The user id is appended to the invitation address by plain concatenation, with
                // no separator added.
                String shareUrl = invitationData.getInvitationUrl() + UserSession.getUserId();
                // The dialog is built once, holding the address from the first tap; later taps
                // reuse it.
                if (null == shareDialog) {

                    shareDialog = new ShareDialog(getActivity(), getString(R.string.aml_str_invite_title),
                            getString(R.string.aml_str_invite_desc), getString(R.string.aml_url_mini_def_png), shareUrl);
                }
                // Skips show when the dialog is already on screen.
                if (!shareDialog.isShowing()) {
                    shareDialog.show();
                }
                break;
        }
    }

    @Override
    public void onEvent(String message) {

    }
}
