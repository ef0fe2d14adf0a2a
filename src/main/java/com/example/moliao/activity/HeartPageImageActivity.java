/*
 * Extends the shared image viewer with a heart action for one user's post. start packs the image
 * URLs, start position, target and status ids, and any transition options into the launch.
 * initView lets the parent build the viewer first. It then wires layoutHeart to
 * Navigator.openHeart, but only when both ids are present.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.example.moliao.R;
import com.vd.mediaz.activity.PublicPageImageActivity;

import tools.CommonUtil;

import navigation.Navigator;

import java.util.ArrayList;

/**
 * 图片查看Activity
 */

public class HeartPageImageActivity extends PublicPageImageActivity {
    private String targetId, userStatusId;

    public static void start(Activity activity, ArrayList<CharSequence> imgs, int position,
                             String targetId, String userStatusId, Bundle options) {
        Intent intent = new Intent(activity, HeartPageImageActivity.class);
        // The images go under the keys "urls" and "position", alongside this class's own targetId
        // and userStatusId.
        intent.putCharSequenceArrayListExtra("urls", imgs);
        intent.putExtra("position", position);
        intent.putExtra("targetId", targetId);
        intent.putExtra("userStatusId", userStatusId);
        activity.startActivity(intent, options);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_heart_page_images;
    }

    @Override
    public void onEvent(String message) {
        super.onEvent(message);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The parent viewer is set up before the heart layout is wired.
        super.initView(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        userStatusId = getIntent().getStringExtra("userStatusId");
        // If either id is missing, layoutHeart gets no listener, so tapping it does nothing.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(userStatusId)) {
            return;
        }

        findViewById(R.id.layoutHeart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommonUtil.isFastClick screens out quick repeated taps before the heart page is
                // opened.
                if (CommonUtil.isFastClick()) {
                    return;
                }
                Navigator.openHeart(getActivity(), targetId, userStatusId);
            }
        });

    }
}
