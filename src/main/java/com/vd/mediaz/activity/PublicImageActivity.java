/*
 * Shows a single image from the "url" extra as a full-screen preview, opened with startActivity so
 * no result comes back. initView finishes at once on a missing URL. Otherwise it holds the
 * shared-element enter transition, loads the image into imgCover through UiHelper, and releases
 * the transition after a fixed 200 ms delay instead of waiting for the load.
 */
package com.vd.mediaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.R;

import ui.UiHelper;

import logging.LogUtil;

/**
 * 图片预览页面
 */
public class PublicImageActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private String imageUrl;
    private ImageView imageView;

    /**
     * @param url 要查看的图片地址
     */
    public static void start(Activity activity, String url, Bundle bundle) {
        Intent intent = new Intent(activity, PublicImageActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent, bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_image;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("url");
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            UiHelper.showToast("图片路径不存在");
            finish();
            return;
        }
        setStatusBar(true, R.color.transparent_base);
        // Postponed only after the URL check, so a page that finishes early never holds a
        // transition.
        postponeEnterTransition();
        LogUtil.log("imgUrl:", imageUrl);
        imageView = findViewById(R.id.imgCover);
        UiHelper.loadImage(this,imageView, imageUrl );
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                PublicImageActivity.this.startPostponedEnterTransition();
            }
        },200);
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled here.
        switch (v.getId()){
        }
    }

    @Override
    public void onEvent(String message) {

    }
}
