/*
 * Shows whether the signed-in user's membership is open and lists the membership packages for
 * sale. initView draws the status from the profile cached in UserSession, then fetches the
 * packages into the shared packages list that the adapter draws. Tapping a package marks it
 * selected and opens a PayDialog for its recharge id. When EventBus delivers the pay-success
 * message, loadInfo fetches the profile again, saves it and posts REFRESH_MY_INFO_VIEW. That
 * message comes back through onEvent and redraws the status, so a payment shows without reopening
 * the page.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.DiamondsEntity;
import com.example.moliao.model.moliao.MyMainEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import diamond.DiamondAdapter;
import dialog.PayDialog;
import network.ApiClient;
import session.UserSession;

/**
 * The membership of the signed-in user: whether the membership (type 0) or the yearly one
 * (type 1) is open, as the server's profile says, and the membership packages on sale. A package
 * is paid as a diamond recharge is (PayDialog); once paid the profile is loaded again.
 */
public class MyVipActivity extends BaseAppCompatActivity {

    /**
     * Backing list shared with the adapter; it starts empty, is filled once by the package
     * request, and holds each item's selected state.
     */
    private final List<DiamondsEntity.DataBean.Recharge> packages = new ArrayList<>();
    private DiamondAdapter adapter;
    private PayDialog payDialog;

    public static void start(Activity activity) {
        start(activity, 0);
    }

    /**
     * type picks which flag showState reads: 1 reads getIsNvip and any other value reads getIsVip;
     * the one-argument start passes 0.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, MyVipActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_vip;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_my_vip));
        showState();
        adapter = new DiamondAdapter(getActivity(), R.layout.item_diamond_dto_list, packages);
        // Only one package stays selected: the loop sets isSelect true for the tapped position and
        // false for every other, e.g. tapping position 2 of 4 leaves only item 2 selected, and
        // then the payment dialog opens.
        adapter.setOnItemClickListener((v, position) -> {
            for (int i = 0; i < packages.size(); i++) {
                packages.get(i).isSelect = i == position;
            }
            adapter.notifyDataSetChanged();
            buy(packages.get(position).getRechargeId());
        });
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(adapter);
        ApiClient.request(ApiClient.getApi().getVipPackages(), new ApiClient.ApiCallback<DiamondsEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull DiamondsEntity result) {
                // Both the data and its recharge list are checked, so an empty answer leaves the
                // list as it was.
                if (result.getData() != null && result.getData().getRecharge() != null) {
                    packages.addAll(result.getData().getRecharge());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onEvent(String message) {
        // PAY_SUCESS starts a profile reload, and the reload's own REFRESH_MY_INFO_VIEW post comes
        // back here to redraw the status, so the two messages arrive in that order.
        if (message.equals("PAY_SUCESS")) {
            loadInfo();
        } else if (message.equals("REFRESH_MY_INFO_VIEW")) {
            showState();
        }
    }

    private void showState() {
        MyMainEntity.DataBean info = UserSession.getUserInfo();
        // Open only when a profile is cached and the chosen flag equals 1; with no cached profile
        // the status reads not open.
        boolean open = info != null
                && (getIntent().getIntExtra("type", 0) == 1 ? info.getIsNvip() : info.getIsVip()) == 1;
        ((TextView) findViewById(R.id.tvVipState)).setText(open ? R.string.aml_str_vip_open : R.string.aml_str_vip_not_open);
    }

    private void buy(int rechargeId) {
        // One PayDialog is kept and reused; each tap replaces its pay listener, so it pays the
        // recharge id tapped last.
        if (payDialog == null) {
            payDialog = new PayDialog(getActivity());
        }
        payDialog.setOnPayClickListener((View v) -> payDialog.pay(rechargeId)).show();
    }

    /** The profile with the membership just paid, for every screen that shows it. */
    private void loadInfo() {
        ApiClient.request(ApiClient.getApi().getMyInfo(), new ApiClient.ApiCallback<MyMainEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull MyMainEntity result) {
                if (result.getData() != null) {
                    UserSession.saveMyInfo(result.getData());
                    EventBus.getDefault().post("REFRESH_MY_INFO_VIEW");
                }
            }
        });
    }
}
