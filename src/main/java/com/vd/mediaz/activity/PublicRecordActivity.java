/*
 * Records a voice clip of at most 30 seconds through the shared AudioRecorder and returns its file
 * path to the caller. A CircleProgressView callback drives it. onRecordStart starts recording into
 * MediaUtil.getRecordPath(), onSuccess plays the result and keeps the path, onRecordStop stops the
 * recorder, and onTakePhoto stops playback. The recording flag is taken by acquireRecording and
 * cleared by clearRecordingFlag and the lifecycle methods, so a second start cannot run while one
 * is active. Saving on tvSave hands the path back under the "voicePath" extra.
 */
package com.vd.mediaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.Cameraz.CircleProgressView;
import com.vd.mediaz.R;

import ui.UiHelper;

import logging.LogUtil;

import audio.AudioRecorder;
import audio.ProgressHelper;

import media.MediaUtil;

import java.io.File;

/**
 * 录音控制器
 */
public class PublicRecordActivity extends BaseAppCompatActivity {

    private CircleProgressView progressView;
    private String voicePath;
    private boolean recording = false;

    private void clearRecordingFlag() {
        recording = false;
    }

    /**
     * Returns true when a recording is already active, after showing a busy toast, so callers
     * return at once; otherwise it sets the flag and returns false, letting the caller go ahead.
     */
    private boolean acquireRecording() {
        boolean wasRecording = recording;
        if (wasRecording) {
            UiHelper.showToast("相机忙碌中...");
        } else {
            recording = true;
        }
        return wasRecording;
    }

    /**
     * The result code passed back on save is RESULT_FIRST_USER (1), not RESULT_OK.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, PublicRecordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_take_audio;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        progressView = findViewById(R.id.process);
        progressView.setOnCallback(new CircleProgressView.Callback() {
            @Override
            public void onRecordStop() {
                UiHelper.showToast("结束拍摄");
                // The flag is cleared after the recorder stops, so the next start press is
                // accepted.
                AudioRecorder.getInstance().stop();
                clearRecordingFlag();
            }

            @Override
            public void onRecordStart() {
                if (acquireRecording()) return;
                UiHelper.showToast("长按,录制");
                AudioRecorder.Config config = new AudioRecorder.Config();
                // A 30-second cap, in ms.
                config.setMaxDuration(1000 * 30);
                config.setOutputPath(MediaUtil.getRecordPath());
                AudioRecorder.getInstance().start(config, new AudioRecorder.Callback() {
                    @Override
                    public void onError(String error) {
                        LogUtil.log("record.err:" + error);
                        // On an error the recorder is stopped and the flag cleared, while
                        // voicePath keeps whatever it held before.
                        AudioRecorder.getInstance().stop();
                        clearRecordingFlag();
                    }

                    @Override
                    public void onSuccess(String path) {
                        LogUtil.log("path:", path);
                        UiHelper.showToast("录制成功！");
                        // The finished clip plays back at once, and its path becomes what tvSave
                        // returns.
                        ProgressHelper.play(path, null);
                        voicePath = path;
                    }

                    @Override
                    public void onProgress(int volume) {

                    }
                });
            }

            @Override
            public void onTakePhoto() {
                // Takes the flag only while playback is stopped, and is refused while a recording
                // runs.
                if (acquireRecording()) return;
                UiHelper.showToast("单击,停止播放");
                ProgressHelper.stop();
                clearRecordingFlag();
            }
        });
        findViewById(R.id.tvSave).setOnClickListener(this);
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        int id = v.getId();
        if (id == R.id.tvSave) {
            // Saving needs a path from onSuccess that still names an existing file.
            if (TextUtils.isEmpty(voicePath) || !new File(voicePath).exists()) {
                UiHelper.showToast("你还没完成录音哦！");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("voicePath", voicePath);
            // The result code is RESULT_FIRST_USER (1), not RESULT_OK.
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }
    }

    @Override
    public void onEvent(String message) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the recorder and playback are stopped, so neither outlives the page.
        AudioRecorder.getInstance().stop();
        ProgressHelper.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress ring is reset and the shared recorder stopped only if a recording was
        // active. The flag is cleared either way, so after returning a new press can start.
        if (progressView != null && recording) {
            progressView.resetProgress();
            AudioRecorder.getInstance().stop();
        }
        clearRecordingFlag();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Cleared again on restart, so a flag left from before the stop cannot block a new
        // recording.
        clearRecordingFlag();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 match the request codes used by PublicEditImageActivity.start and
        // PublicEditVideoActivity.start; a RESULT_OK result with data is logged by its Uri path,
        // passed on unchanged with RESULT_OK, and this page closes.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                LogUtil.log("edit.result:" + data.getData().getPath());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
