/*
 * Alternative camera screen built on the GL-based CameraView. It requests storage, camera and
 * audio permissions, wires camera switching and light toggling to buttons, and ties the camera's
 * lifetime to the activity by opening it in onResume and closing it in onStop. Here the progress
 * view's record and photo callbacks only show toasts, and no capture is started from this screen.
 */
package com.vd.mediaz.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.Cameraz.CameraView;
import com.vd.mediaz.Cameraz.CircleProgressView;
import com.vd.mediaz.R;

import ui.UiHelper;

import permission.PermissionHelper;

public class PublicTakeGLActivity extends BaseAppCompatActivity {
    private CameraView glCamera;
    private CircleProgressView progressView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_take_glmedia;
    }


    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PublicTakeGLActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
        PermissionHelper.requestPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
        glCamera = findViewById(R.id.camera);
        progressView = findViewById(R.id.process);
        findViewById(R.id.tvCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                glCamera.switchCamera();
                // The light button mirrors the light mode the camera reports after each switch or
                // toggle, rather than flipping its own state.
                findViewById(R.id.tvLight).setSelected(glCamera.getLightMode());
            }
        });
        findViewById(R.id.tvLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleLight's return value is ignored here; the state is read back through
                // getLightMode instead.
                glCamera.toggleLight();
                findViewById(R.id.tvLight).setSelected(glCamera.getLightMode());
            }
        });
        progressView.setOnCallback(new CircleProgressView.Callback() {
            @Override
            public void onRecordStop() {
                UiHelper.showToast("结束拍摄");

            }

            @Override
            public void onRecordStart() {
                UiHelper.showToast("拍摄");

            }

            @Override
            public void onTakePhoto() {
                UiHelper.showToast("拍照");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened on every resume and closed on every stop, so it is released while
        // the screen is hidden and acquired again when the screen returns.
        if (glCamera != null) {
            glCamera.openCamera();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (glCamera != null) {
            glCamera.closeCamera();
        }
    }

    @Override
    public void onEvent(String event) {
    }
}
