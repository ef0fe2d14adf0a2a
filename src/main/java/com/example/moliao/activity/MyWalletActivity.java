/*
 * Shows the user's wallet balances from the server and, for user type 2, a withdrawal entry plus a
 * list of payouts that appears after a delay. initView binds the views and starts loadWallet and
 * loadInvitation. loadWallet stores the response in walletData, and the withdrawal and
 * income-detail clicks need that data before they act. The wallet reloads when the event strings
 * "PAY_SUCESS" or "REFRESH_MY_WALLET" arrive. It also reloads once on restart after the withdrawal
 * page was opened, which needRefresh tracks.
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
import com.example.moliao.model.moliao.MyWalletEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import network.ApiClient;

import session.UserSession;

import ui.UiHelper;

import dialog.WithdrawDialog;

public class MyWalletActivity extends BaseAppCompatActivity {


    private TextView acceptCoinView;
    private TextView diamondView;
    private TextView coinView;
    private TextView cashMoneyView;
    private TextView autoShowView;
    private InvitationEntity.DataBean invitationData;
    private View autoShowLayout;
    /**
     * Holds the last successful wallet response and stays null until loadWallet succeeds; the
     * tvTixian and tvAcceptDetail clicks show a toast instead of acting while it is null.
     */
    private MyWalletEntity.DataBean walletData;
    /**
     * Created on the first income-detail click and reused afterwards, with its data replaced on
     * later clicks.
     */
    private WithdrawDialog withdrawDialog;
    /**
     * Set just before the withdrawal web page opens; onRestart reloads the wallet once and clears
     * it.
     */
    private boolean needRefresh=false;


    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MyWalletActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void onEvent(String object) {
        // Both event strings trigger the same reload; any other string is ignored.
        if (object.equals("PAY_SUCESS")){
            loadWallet();
        }else  if (object.equals("REFRESH_MY_WALLET")){
            loadWallet();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_my_wallet));
        setStatusBar(true, R.color.transparent_base);
        setRightText(getString(R.string.aml_title_right_details), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDiamondDetailActivity.start(getActivity());
            }
        });
        diamondView = findViewById(R.id.tvDiamond);
        coinView = findViewById(R.id.tvLiaobi);
        cashMoneyView = findViewById(R.id.tvTixianMoney);
        acceptCoinView = findViewById(R.id.tvAcceptCoin);
        autoShowView = findViewById(R.id.tvAutoShow);
        autoShowLayout = findViewById(R.id.layoutAutoShow);
        findViewById(R.id.tvCharge).setOnClickListener(this);
        findViewById(R.id.tvDetail).setOnClickListener(this);
        findViewById(R.id.tvTixian).setOnClickListener(this);
        findViewById(R.id.tvAcceptDetail).setOnClickListener(this);
        // The withdrawal row is shown only for user type 2, the same check loadInvitation uses to
        // decide whether to fetch payouts.
        findViewById(R.id.layoutTixian).setVisibility(UserSession.getUserType() == 2 ? View.VISIBLE : View.GONE);
        // The two requests run side by side, and each one shows and hides the loading indicator on
        // its own.
        loadWallet();
        loadInvitation();
    }

    /*加载钱包*/
    private void loadWallet() {
        // On success with null data, the views keep their previous text and walletData keeps its
        // old value.
        showLoading("");
        ApiClient.request(ApiClient.getApi().getMyWallet(), new ApiClient.ApiCallback<MyWalletEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull MyWalletEntity walletEntity) {
                hideLoading();
                if (walletEntity.getData() != null) {
                    walletData = walletEntity.getData();
                    diamondView.setText(String.valueOf(walletEntity.getData().getDiamonds()));
                    // Coin and master income share the coin format string, while money uses the
                    // yuan format.
                    coinView.setText(getString(R.string.aml_str_format_coin, walletEntity.getData().getCoin()));
                    acceptCoinView.setText(getString(R.string.aml_str_format_coin, walletEntity.getData().getMasterIncome()));
                    cashMoneyView.setText(getString(R.string.aml_str_format_yuan,
                            walletEntity.getData().getMoney()));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                hideLoading();
            }
        });
    }

    /*加载分成的*/
    private void loadInvitation() {
        // Users who are not type 2 skip the request and keep the payout row hidden.
        if (UserSession.getUserType() != 2) {
            autoShowLayout.setVisibility(View.GONE);
            return;
        }
        showLoading("");

        ApiClient.request(ApiClient.getApi().getInvitation(), new ApiClient.ApiCallback<InvitationEntity>(getActivity()) {
           //接口调用成功
            @Override
            public void onSuccess(@NonNull InvitationEntity invitationEntity) {
                hideLoading();
                // With no data the payout row stays as the layout or an earlier call left it.
                if (invitationEntity.getData() == null) return;
                setInvitationData(invitationEntity.getData());
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                hideLoading();
            }
        });
    }

    //设置分成数据
    private void setInvitationData(InvitationEntity.DataBean dataBean) {
        invitationData = dataBean;
        showAutoShow();



     }

    /*展示自动*/
    private void showAutoShow() {
        // Guards against a response that arrives after the activity has begun finishing.
        if (isFinishing()) return;
        if (invitationData == null || invitationData.getExtract() == null
                || invitationData.getExtract().isEmpty()) return;

        // Builds one formatted line per non-null extract entry. If every entry is null, the row
        // still becomes visible, with empty text.
        final StringBuilder stringBuilder = new StringBuilder();
        for (InvitationEntity.DataBean.Extract bean : invitationData.getExtract()) {
            if (bean != null) {
                stringBuilder.append(getString(R.string.aml_str_auto_money_text,
                        bean.getNickname(), String.valueOf(bean.getMoney())));
            }
        }
        // The row becomes visible at once, but its text is set only 12000 ms (12 s) later, so it
        // stays blank until then.
        autoShowLayout.setVisibility(View.VISIBLE);
        autoShowView.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoShowView.setText(stringBuilder.toString());
            }
        }, 12000);
    }


    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvCharge://充值
                RechargeDiamondActivity.start(getActivity());
                break;
            case R.id.tvDetail://详情
                CoinDetailsActivity.start(getActivity());
                break;
            case R.id.tvTixian://提现
                if (walletData==null){
                    UiHelper.showToast(getString(R.string.aml_tip_don_not_worry));
                    return;
                }
                // Uses the server-supplied extract URL when it is non-empty and the default URL
                // resource otherwise, and appends the session URL parameters in both cases.
                String extractUrl = TextUtils.isEmpty(walletData.getExtractUrl()) ?
                        getString(R.string.aml_url_app_tx) + UserSession.getUrlParams() : walletData.getExtractUrl() + UserSession.getUrlParams();

                // Set before launching so that returning from the page reloads the balances
                // through onRestart.
                needRefresh=true;
                PublicWebViewActivity.startWithUrl(getActivity(), getString(R.string.aml_str_cash_out),
                        extractUrl);
                break;
            case R.id.tvAcceptDetail://收益详情
                if (walletData==null){
                    UiHelper.showToast(getString(R.string.aml_tip_don_not_worry));
                    return;
                }
                if (withdrawDialog==null){
                    withdrawDialog=new WithdrawDialog(getActivity(),walletData);
                }else {
                    withdrawDialog.setData(walletData);
                }
                // Avoids calling show on a dialog that is already visible.
                if (!withdrawDialog.isShowing()){
                    withdrawDialog.show();
                }
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads only once per withdrawal visit, because the flag is cleared straight after the
        // request starts.
        if (needRefresh){
            loadWallet();
            needRefresh=false;
        }
    }
}
