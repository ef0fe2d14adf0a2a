/*
 * Camera screen that takes a photo or records a video, chosen by the "flag" extra, then hands the
 * file to an edit screen and passes the edit result back to its caller. initView checks
 * permissions for the chosen mode, binds the camera and progress views, and routes the progress
 * view's record and photo callbacks into Cameraz. One busy flag stops a second capture from
 * starting: it is set before each capture, cleared on error, and otherwise cleared only in onPause
 * or onRestart, around the trip to the edit screen.
 */
package com.vd.mediaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.Cameraz.Cameraz;
import com.vd.mediaz.Cameraz.CircleProgressView;
import com.vd.mediaz.R;

import ui.UiHelper;

import logging.LogUtil;

import callback.ResultCallback;

import permission.PermissionHelper;

public class PublicTakeActivity extends BaseAppCompatActivity {
    /**
     * Mode values read from the "flag" extra and forwarded to the progress view via setFlag; a
     * value outside these three skips the permission check in initView entirely.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_VIDEO = 2;
    public static final int MODE_PHOTO = 1;
    private Cameraz camera;
    private CircleProgressView progressView;
    private boolean busy = false;
    private int mode = MODE_ALL;

    private void clearBusy() {
        busy = false;
    }

    /**
     * Test-and-set on busy: it returns the previous value, so true means a capture is already
     * running and the caller must bail out, while false means this call now holds the flag.
     * Example: a first tap gets false and sets busy; a second tap before clearBusy gets true and a
     * toast.
     */
    private boolean acquireBusy() {
        boolean b = busy;
        if (b) {
            UiHelper.showToast("相机忙碌中...");
        } else {
            busy = true;
        }
        return b;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_take_media;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("flag", MODE_ALL);
        setStatusBar(true, R.color.transparent_base);
        // Photo and mixed modes need the capture permission set, and video mode needs the record
        // permission; without them the activity closes instead of opening the camera.
        if (mode == MODE_ALL || mode == MODE_PHOTO) {
            if (!PermissionHelper.hasCapturePermissions(getActivity())) {
                UiHelper.showPermissionDenied();
                finish();
                return;
            }
        } else if (mode == MODE_VIDEO) {
            if (!PermissionHelper.hasRecordPermission(getActivity())) {
                UiHelper.showPermissionDenied();
                finish();
                return;
            }
        }
        camera = findViewById(R.id.camera);
        progressView = findViewById(R.id.process);
        progressView.setFlag(mode);
        findViewById(R.id.tvCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.switchCamera();
                // The light button's selected state is refreshed from the camera after switching,
                // so it reflects the light mode the newly selected camera reports.
                boolean is = camera.getLightMode();
                findViewById(R.id.tvLight).setSelected(is);
            }
        });
        findViewById(R.id.tvLight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is = camera.toggleLight();
                findViewById(R.id.tvLight).setSelected(is);
            }
        });
        progressView.setOnCallback(new CircleProgressView.Callback() {
            @Override
            public void onRecordStop() {
                UiHelper.showToast("结束拍摄");
                camera.stopRecord();
            }

            @Override
            public void onRecordStart() {
                if (acquireBusy()) return;
                UiHelper.showToast("拍摄");
                camera.startRecord(new ResultCallback() {
                    @Override
                    public void onSuccess(String path) {
                        // busy stays set after success; it is cleared when this activity pauses or
                        // restarts around the edit screen, so no second capture can start
                        // meanwhile.
                        PublicEditVideoActivity.start(getActivity(), path, "");
                    }

                    @Override
                    public void onError(String error) {
                        UiHelper.showToast(error);
                        clearBusy();
                    }
                });
            }

            @Override
            public void onTakePhoto() {
                if (acquireBusy()) return;
                UiHelper.showToast("拍照");
                camera.takePhoto(new ResultCallback() {
                    @Override
                    public void onSuccess(String path) {
                        PublicEditImageActivity.start(getActivity(), path, null);
                    }

                    @Override
                    public void onError(String error) {
                        UiHelper.showToast(error);
                        clearBusy();
                    }
                });
            }
        });
    }

    @Override
    public void onEvent(String event) {
    }

    public static void launchForResult(Activity activity, int requestCode, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, PublicTakeActivity.class);
        intent.putExtra("flag", flag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request codes 1 or 2 that carry RESULT_OK and data are forwarded. The
        // edited media's data is passed back unchanged to whoever started this screen through
        // launchForResult, and then this screen closes.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK && data != null) {
            LogUtil.log("edit.result:" + data.getData().getPath());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //拍摄中被中断时，重置进度并结束录制
        if (progressView != null && busy) {
            progressView.resetProgress();
        }
        if (camera != null && busy) {
            camera.stopRecord();
        }
        // The flag is cleared only after the checks above, because they rely on busy to tell
        // whether a capture was in progress.
        clearBusy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Makes capture available again whenever the screen becomes visible after being stopped.
        clearBusy();
    }
}
