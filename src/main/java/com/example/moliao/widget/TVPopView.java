/*
 * Shows one broadcast as a text view added to the top screen's window: show checks the data and
 * the app state on the calling thread, then builds and adds the banner on the main thread and
 * posts its removal.
 */
package com.example.moliao.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.moliao.R;
import com.example.moliao.model.moliao.TVbeanEntity;

import common.ActivityStack;

/**
 * The broadcast banner ("TV"): its text runs across the top of the screen in front for five
 * seconds. Nothing shows while the app is in the background. May be called from any thread.
 */
public class TVPopView {

    public static void show(final TVbeanEntity.DataBean data) {
        // Read before the checks, so the banner goes to the screen that was on top at the call.
        final Activity top = ActivityStack.top();
        // Returns without showing for null data, empty text, no screen on top, or the app in the
        // background.
        if (data == null || TextUtils.isEmpty(data.getContent()) || top == null || !ActivityStack.isForeground()) {
            return;
        }
        // The view work runs on the main thread, since show may be called from any thread.
        top.runOnUiThread(() -> {
            final ViewGroup decor = (ViewGroup) top.getWindow().getDecorView();
            final TextView banner = new TextView(top);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            banner.setLayoutParams(params);
            // Padding is in pixels, not dp.
            banner.setPadding(32, 96, 32, 24);
            banner.setSingleLine();
            banner.setBackgroundColor(ContextCompat.getColor(top, R.color.aml_tv_bg));
            banner.setTextColor(ContextCompat.getColor(top, R.color.white_base));
            banner.setText(data.getContent());
            // Added to the decor view with TOP gravity, so it lies over the screen's content; two
            // banners shown close together overlap at the same place.
            decor.addView(banner);
            // Removed from the same decor view after 5000 ms; if the screen closes first, the
            // banner goes with its window.
            banner.postDelayed(() -> decor.removeView(banner), 5000);
        });
    }
}
