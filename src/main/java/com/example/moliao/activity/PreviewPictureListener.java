/*
 * Opens a tapped report picture in PublicPageImageActivity with a shared-element transition from
 * the thumbnail, and ignores taps that CommonUtil.isFastClick flags.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.vd.mediaz.activity.PublicPageImageActivity;

import tools.CommonUtil;

public class PreviewPictureListener implements View.OnClickListener {
    private final PictureAdapter adapter;
    private final ImageView     imageView;
    private final String        path;

    public PreviewPictureListener(PictureAdapter adapter, ImageView imageView, String path) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.path = path;

    }

    @Override
    public void onClick(View v) {
        if (CommonUtil.isFastClick()) return;

        Pair<View, String> imagePair0 = new Pair<>(imageView, "imgPortrait0");
        // This assumes the adapter's context is an Activity; otherwise the cast throws
        // ClassCastException. The tapped ImageView is paired with the name imgPortrait0 for the
        // scene transition.
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) adapter.getHostContext(), imagePair0).toBundle();
        PublicPageImageActivity.start(adapter.activity.getActivity(), path, options);
    }
}
