/*
 * Collects four click listeners through chained setters and, on show, opens a MenuDialog with four
 * items in a fixed order: photo, video, take photo, take video. The setters only store listeners
 * and nothing is built until show, so each call to show makes a new menu from the listeners set at
 * that moment. A listener that was never set is passed to addItem as null.
 */
package com.example.moliao.dialog;

import android.app.Activity;
import android.view.View;

import com.example.moliao.R;

import popup.MenuDialog;

/**
 * The ways to begin a post: pictures or a video from the album, a photo or a video from the
 * camera.
 */
public class ReleaseOptionsPopup {

    private final Activity activity;
    /**
     * Each listener is null until its setter runs.
     */
    private View.OnClickListener photo, video, takePhoto, takeVideo;

    public ReleaseOptionsPopup(Activity activity) {
        this.activity = activity;
    }

    public ReleaseOptionsPopup setPhotoListener(View.OnClickListener listener) {
        photo = listener;
        return this;
    }

    public ReleaseOptionsPopup setVideoListener(View.OnClickListener listener) {
        video = listener;
        return this;
    }

    public ReleaseOptionsPopup setTakePhotoListener(View.OnClickListener listener) {
        takePhoto = listener;
        return this;
    }

    public ReleaseOptionsPopup setTakeVideoListener(View.OnClickListener listener) {
        takeVideo = listener;
        return this;
    }

    public void show() {
        new MenuDialog(activity)
                .addItem(activity.getString(R.string.aml_str_photo), photo)
                .addItem(activity.getString(R.string.aml_str_video), video)
                .addItem(activity.getString(R.string.aml_str_take_photo), takePhoto)
                .addItem(activity.getString(R.string.aml_str_take_video), takeVideo)
                .show();
    }
}
