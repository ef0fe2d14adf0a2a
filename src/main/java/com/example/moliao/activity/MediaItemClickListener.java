/*
 * Opens a preview of a tapped media item. MediaBean type 0 shows the cover image with a
 * shared-element transition from the grid cell, and type 1 plays the video path with its cover. An
 * empty path gives a no-file toast instead.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.example.moliao.R;
import com.vd.mediaz.activity.PublicPageImageActivity;
import com.vd.mediaz.activity.PublicVideoActivity;
import com.vd.mediaz.bean.MediaBean;

import ui.UiHelper;

import tools.CommonUtil;

class MediaItemClickListener implements View.OnClickListener{

    private final MediaAdapter adapter;
    private final MediaBean media;
    private final ImageView imageView;
    MediaItemClickListener(MediaAdapter adapter,MediaBean media,ImageView imageView){
        this.adapter = adapter;
        this.media = media;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtil.isFastClick reports as too quick are ignored, so a double tap
        // cannot open two previews.
        if (CommonUtil.isFastClick()) {
            return;
        }
        // Any type other than 0 or 1 does nothing.
        if (media.getType() == 0) {
            // The cell's image is paired with the transition name imgPortrait0, which the image
            // preview screen must use for its target view for the animation to link them.
            Pair[] pairs = {new Pair<View, String>(imageView, "imgPortrait0")};
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) MediaAdapter.getContext(adapter), pairs);
            Bundle options = optionsCompat.toBundle();
            if (!TextUtils.isEmpty(media.getCover())){
                PublicPageImageActivity.start(adapter.activity.getActivity(),media.getCover(),options);
            }else {
                UiHelper.showToast(adapter.activity.getString(R.string.aml_tip_no_file));
            }
        } else if (media.getType() == 1) {
            //预览视频
            if (!TextUtils.isEmpty(media.getVideoPath())) {
                PublicVideoActivity.launch(adapter.activity.getActivity(), media.getVideoPath(),media.getCover());
            } else {
                UiHelper.showToast(adapter.activity.getString(R.string.aml_tip_no_file));
            }
        }
    }
}
