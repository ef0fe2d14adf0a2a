/*
 * Shows one image passed as the "url" extra and, for a local file, lets the user return that path
 * to the caller. start opens the page for a result with request code 1. initView reads the extra,
 * finishes at once on an empty value, and loads the image with Glide while the shared-element
 * enter transition is held back. The Glide callbacks set the drawable and release the transition.
 * onClick on tvSave puts the path into the result Intent as its data with RESULT_OK.
 */
package com.vd.mediaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.R;

import ui.UiHelper;

import logging.LogUtil;

import java.io.File;

/**
 * 图片编辑页面
 */
public class PublicEditImageActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private String imageUrl;
    private ImageView imageView;

    /**
     * 以 requestCode 1 打开图片编辑页面
     *
     * @param url 要查看的图片地址
     */
    public static void start(Activity activity, String url, Bundle bundle) {
        // The path travels under the "url" key, which initView reads back; the bundle carries the
        // transition options.
        Intent intent = new Intent(activity, PublicEditImageActivity.class);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, 1, bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_edit_image;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Holds the shared-element enter transition until onResourceReady sets the loaded
        // drawable, so the animation lands on the real image, or until the load fails.
        postponeEnterTransition();
        setStatusBar(true, R.color.transparent_base);
        imageUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(imageUrl)) {
            UiHelper.showToast("图片路径不存在");
            finish();
            return;
        }
        LogUtil.log("imgUrl:", imageUrl);
        imageView = findViewById(R.id.nav_left_region1);
        if (imageUrl != null) {
            // The callback skips a page that is already finishing, so no drawable is set on a
            // closing screen.
            Glide.with(this).load(imageUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (isFinishing()) {
                        return;
                    }
                    imageView.setImageDrawable(resource);
                    PublicEditImageActivity.this.startPostponedEnterTransition();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed load still releases the held transition, or the page stays blank.
                    PublicEditImageActivity.this.startPostponedEnterTransition();
                }
            });
        }
        // Only a path without "http" that names an existing file gets a save listener; for a
        // remote URL tvSave has no listener and a tap does nothing.
        if (!imageUrl.contains("http") && new File(imageUrl).exists()) {
            findViewById(R.id.tvSave).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSave) {
            Intent intent = new Intent();
            // The caller gets the raw path back as the Intent data, for example a file path parsed
            // as a Uri.
            intent.setData(Uri.parse(imageUrl));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onEvent(String message) {

    }
}
