/*
 * Reuses the visitor list screen. It changes the title and the empty view, and supplies the paged
 * request for likes through listCall.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.example.moliao.model.moliao.FansEntity;

import network.ApiClient;
import retrofit2.Call;

/**
 * The users who liked me on the guess-like cards, the latest first, as the visitors are listed.
 */
public class LikeMeActivity extends MyVisitorActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LikeMeActivity.class));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The parent's setup runs first, so the title and empty view set below replace whatever it
        // set.
        super.initView(savedInstanceState);
        setTitleText(getString(R.string.aml_title_like_me));
        recyclerView.setEmptyView(R.mipmap.img_no_data, getString(R.string.aml_str_no_data_like_me));
    }

    @Override
    protected Call<FansEntity> listCall(int page, int size) {
        return ApiClient.getApi().getLikeMeList(page, size);
    }
}
