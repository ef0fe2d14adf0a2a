/*
 * Shows the gifts in one user's bag as a four-column grid, with a text view shown instead when
 * there are none. start passes targetId and title; initView rejects the screen if either is
 * missing and otherwise loads once. loadGifts fetches the first page of up to 100 gifts, copies
 * them into the shared gifts list and calls updateAdapter, which builds the adapter on first use
 * and only refreshes it afterwards.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.BagGiftsEntity;
import com.example.moliao.model.moliao.GiveGetEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import adapter.GiftAdapter;

import network.ApiClient;

import ui.UiHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *礼物背包
 */
public class UserGiftBagActivity extends BaseAppCompatActivity{
    private TextView emptyView;
    private RecyclerView recyclerView;
    private GiftAdapter adapter;

    /**
     * Replaced in initView by the extra, which may be null; the TextUtils.isEmpty check there
     * covers both null and "".
     */
    private String targetId = "";
    /**
     * The same list object is handed to GiftAdapter, so it is changed in place with clear and
     * addAll and never reassigned.
     */
    private List<GiveGetEntity.DataBean.BagsDTO> gifts = new ArrayList<>();

    public static void start(Activity activity, String targetId,String title){
        Intent intent = new Intent();
        intent.setClass(activity,UserGiftBagActivity.class);
        intent.putExtra("targetId",targetId);
        intent.putExtra("title",title);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_recycler;
    }

    @Override
    public void onEvent(String msg) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        targetId = getIntent().getStringExtra("targetId");
        String title = getIntent().getStringExtra("title");

        setStatusBar(true, R.color.transparent_base);
        recyclerView = findViewById(R.id.recyclerView);

        emptyView = findViewById(R.id.tvNoData);
        // With no target or no title there is nothing to load or label, so the user sees an error
        // and the screen closes.
        if(TextUtils.isEmpty(targetId) || TextUtils.isEmpty(title)){
            UiHelper.showDataError();
            finish();
            // Returning keeps loadGifts from sending a request for a screen that is already
            // finishing.
            return;
        }
        setTitleText(title);

        loadGifts();
    }

    private void loadGifts() {
        showLoading("");
        // Asks only for page 1 with a size of 100, so a bag with more gifts shows just the first
        // 100.
        ApiClient.request(ApiClient.getApi().getBagGifts(targetId,1,100),
                new ApiClient.ApiCallback<BagGiftsEntity>(getActivity()) {
                    @Override
                    public void onSuccess(@NonNull BagGiftsEntity entity) {
                        UserGiftBagActivity.this.hideLoading();
                        // A null or empty reply leaves gifts as it was and only refreshes the grid
                        // and empty view.
                        if(entity.getData()!=null && !entity.getData().isEmpty()){
                            gifts.clear();
                            // The raw cast lets the reply's elements go into gifts, whose declared
                            // element type is BagsDTO.
                            gifts.addAll((Collection) entity.getData());
                            updateAdapter();
                        }else{
                            updateAdapter();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        UserGiftBagActivity.this.hideLoading();
                    }
                });
    }


    private void updateAdapter() {
        // First call builds the adapter and four-column grid around gifts; later calls only
        // notify, since the adapter already holds that list.
        if(adapter==null){
            adapter = new GiftAdapter(getActivity(),R.layout.item_user_gifts_list,gifts);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

        // The empty view follows gifts after each update, visible only when the list has no items.
        emptyView.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }
}
