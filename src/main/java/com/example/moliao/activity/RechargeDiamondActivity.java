/*
 * Shows the user's diamond balance and the recharge packages fetched from the server, and opens a
 * payment dialog for the package the user taps. loadDiamonds runs on start and again whenever the
 * PAY_SUCESS event arrives. It refills rechargeList, then calls refreshAdapter, which builds
 * DiamondAdapter on first use and only notifies it afterwards. Tapping a package makes it the
 * single selection and passes its rechargeId to selectPoint, which reuses one PayDialog.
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
import com.vd.baselibrary.base.BaseAppCompatActivity;

import recycler.ItemClickListener;

import diamond.DiamondAdapter;

import dialog.PayDialog;

import network.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class RechargeDiamondActivity extends BaseAppCompatActivity {

    /**
     * Read from the launch intent; it is 0 when the activity is started through start, which puts
     * no flag extra.
     */
    private int flag;

    private List<DiamondsEntity.DataBean.Recharge> rechargeList = new ArrayList<>();
    private DiamondAdapter adapter;
    private RecyclerView recyclerView;
    private PayDialog payDialog;
    private TextView diamondView;

    @Override
    public void onEvent(String message) {
        // A PAY_SUCESS message reloads the balance and the package list from the server.
        if(message.equals("PAY_SUCESS")){
            loadDiamonds();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_diamond;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        this.flag = getIntent().getIntExtra("flag",0);
        setTitleText(getString(R.string.aml_title_recharge_diamond));
        setStatusBar(true, R.color.transparent_base);

        diamondView = findViewById(R.id.tvDiamond);
        recyclerView = findViewById(R.id.recyclerView);

        loadDiamonds();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    public static void  start(Activity mContext){
        Intent intent = new Intent();
        intent.setClass(mContext,RechargeDiamondActivity.class);
        mContext.startActivity(intent);
    }

    public static void  startWithFlag(Activity mContext,int flag){
        Intent intent = new Intent();
        intent.setClass(mContext,RechargeDiamondActivity.class);
        intent.putExtra("flag",flag);
        mContext.startActivity(intent);
    }

    private void loadDiamonds(){

        showLoading("");
        ApiClient.request(ApiClient.getApi().getDiamonds("1"), new ApiClient.ApiCallback<DiamondsEntity>(getActivity()) {
            @Override
            public void onSuccess(@NonNull DiamondsEntity result) {
                hideLoading();
                // With no data the balance text keeps its old value, while the list below is still
                // cleared, so the grid empties.
                if(result.getData() != null){
                    diamondView.setText(String.valueOf(result.getData().getDiamondsBalance()));
                }
                // rechargeList is the list object given to DiamondAdapter, so it is cleared and
                // refilled in place rather than reassigned.
                rechargeList.clear();
                if(result.getData() != null && result.getData().getRecharge() != null){
                    rechargeList.addAll(result.getData().getRecharge());
                }
               refreshAdapter();
            }

            @Override
            public void onFailure(String errMsg) {
                // On failure only the loading indicator is hidden; the current list and balance
                // are left unchanged.
                super.onFailure(errMsg);
                hideLoading();
            }
        });
    }

    private void refreshAdapter(){

        // The adapter and its click listener are created once, on the first successful load; later
        // loads only notify.
        if(adapter == null){
            adapter = new DiamondAdapter(getActivity(),R.layout.item_diamond_dto_list,rechargeList);
            adapter.setOnItemClickListener(new ItemClickListener.Callback() {
                @Override
                public void onItemClick(View v, int position) {

                    // Only the clicked package stays selected
                    for(int i =0 ;i < rechargeList.size(); i++){

                        if(i == position){
                            rechargeList.get(i).isSelect = true;
                        }else{
                            rechargeList.get(i).isSelect = false;
                        }
                    }
                    adapter.notifyDataSetChanged();

                    selectPoint(rechargeList.get(position).getRechargeId());
                }
            });

            recyclerView.setAdapter(adapter);

        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void selectPoint(int rechargeId){

        if(payDialog == null){
            payDialog = new PayDialog(getActivity());
        }

        // The listener is replaced on every call, so Pay uses the rechargeId of the package tapped
        // last; for example, tapping package 5 and then 9 pays 9.
        payDialog.setOnPayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.pay(rechargeId);
            }
        }).show();
    }
}
