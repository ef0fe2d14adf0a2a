/*
 * Records a short voice clip for the user's voice signature, plays it back, and uploads it once it
 * is at least 5 seconds long. A small state machine in recordState (0 idle, 1 recording, 2
 * playing, 3 playback stopped, 4 failed) drives both the record button and which controls are
 * visible. Recording runs through AudioRecorder, whose callbacks move the screen to state 1, then
 * to state 2 and start playback through ProgressHelper with recordListener. recordListener takes
 * the clip length from the playback duration and moves to state 3 when playback ends. Uploading
 * sends the file and its length, updates the cached user info, and closes the screen with
 * RESULT_OK.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.UploadVoiceEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import logging.LogUtil;
import util.ViewUtil;

import audio.AudioRecorder;
import audio.ProgressHelper;

import helper.RecordTextHelper;
import helper.DialogHelper;

import dialog.TipDialog;

import network.ApiClient;

import session.UserSession;

import org.greenrobot.eventbus.EventBus;

import media.MediaUtil;
import permission.PermissionHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AudioRecordActivity extends BaseAppCompatActivity {

    private TextView wordView;
    private TextView timeView;
    private TextView recordButton;
    private TextView sureView;
    private TextView restView;

    /**
     * Only applyState and discardRecording write this; applyState also updates the button icon,
     * text and visible controls, so use it for any change the user should see.
     */
    private int recordState;//0初始，1录制中，2试听，3试听暂停，4录制失败
    /**
     * Set from the playback duration in recordListener.start, not from the recorder's progress
     * ticks; uploading and the exit prompt both check it against 5.
     */
    private int recordSeconds;//录音时长
    private List<String> sentences;
    private Random random;
    /**
     * True only while an upload request is in flight; onDestroy checks it before clearing
     * ReleaseNewsActivity's picker cache.
     */
    private boolean uploading = false;
    private String audioPath;
    /**
     * Lets recordListener.start stop playback that begins while the screen is in the background.
     */
    private boolean paused = false;

    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AudioRecordActivity.class);
        activity.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, AudioRecordActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_record;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_audio_sign));
        setStatusBar(true, R.color.transparent_base);
        this.wordView = this.findViewById(R.id.tvWord);
        this.timeView = this.findViewById(R.id.tvTime);
        this.sureView = this.findViewById(R.id.tvSure);
        this.restView = this.findViewById(R.id.tvRest);
        this.recordButton = this.findViewById(R.id.tvRecord);

        this.findViewById(R.id.tvChange).setOnClickListener(this);
        this.findViewById(R.id.tvSure).setOnClickListener(this);
        this.findViewById(R.id.tvRest).setOnClickListener(this);
        this.findViewById(R.id.tvRecord).setOnClickListener(this);

        this.wordView.setText(pickSentence());
        this.applyState(0);
    }

    @Override
    public void finish() {
        // Asks before leaving while recording or playing, or when a recording of 5 seconds or more
        // exists. Example: state 3 with a path and 7 seconds shows the dialog, while 3 seconds
        // closes directly. discardRecording clears these values before calling finish again, so
        // that second call passes straight through.
        if ((recordState == 1 || recordState == 2) || (!TextUtils.isEmpty(audioPath) && recordSeconds >= 5)) {
            new TipDialog(getActivity())
                    .setTitle("温馨提示")
                    .setMessage("您正在录制音频，确定放弃当前录制退出？")
                    .setPositiveButton("确定退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discardRecording();
                        }
                    })
                    .setNegativeButton("点错了", null)
                    .show();
            return;
        }
        super.finish();
    }


    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
        switch (view.getId()) {
            case R.id.tvChange:
                this.wordView.setText(pickSentence());
                break;
            // Taps depend on the state: 0 starts recording, 1 stops the recorder, 2 stops
            // playback, and 3 replays the file if it still exists; state 4 has no branch, so a tap
            // there does nothing.
            case R.id.tvRecord:
                if (recordState == 0) {
                    startRecording();
                } else if (recordState == 1) {
                    stopPlayback();
                } else if (recordState == 2) {
                    ProgressHelper.stop();
                } else if (recordState == 3) {
                    if (!TextUtils.isEmpty(audioPath) && (new File(audioPath)).exists())
                        ProgressHelper.play(audioPath, recordListener);
                }
                break;
            case R.id.tvSure:// 上传
                uploadRecording();
                break;
            // Stops any recording or playback first, then state 0 clears the path and length so
            // the user can start again.
            case R.id.tvRest:
                stopAll();
                applyState(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!uploading)
            ReleaseNewsActivity.clearPickerCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Stops recording and playback whenever the screen leaves the foreground.
        stopAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onEvent(String nullObjectReasonStr) {

    }

    /**
     * Loads the sentence list lazily on first use and returns a fixed prompt when it is null or
     * empty, so callers always get text.
     */
    private String pickSentence() {
        if (sentences == null)
            this.sentences = RecordTextHelper.getTextList();
        if (sentences == null || sentences.isEmpty()) return "请自定一段话录制！";
        if (this.random == null)
            this.random = new Random();
        int index = this.random.nextInt(sentences.size());
        if (index >= sentences.size() || index < 0)
            index = 0;
        return sentences.get(index);
    }

    /**
     * States 0 and 4 also clear audioPath and recordSeconds; state 2 leaves the timer to the
     * playback progress, and state 3 shows the full length.
     */
    private void applyState(int s) {
        this.recordState = s;

        switch (recordState) {
            case 0:// 初始状态
                showTime(0);
                sureView.setVisibility(View.GONE);
                restView.setVisibility(View.GONE);
                ViewUtil.setDrawable(getActivity(), recordButton, R.mipmap.icon_record_start, 50, 50);
                recordButton.setText("点击开始录制");
                audioPath = "";
                recordSeconds = 0;
                break;
            case 1://录制中
                showTime(0);
                sureView.setVisibility(View.GONE);
                restView.setVisibility(View.GONE);
                ViewUtil.setDrawable(getActivity(), recordButton, R.mipmap.icon_record_recording, 50, 50);
                recordButton.setText("录制中");
                break;
            case 2://试听
                sureView.setVisibility(View.VISIBLE);
                restView.setVisibility(View.VISIBLE);
                ViewUtil.setDrawable(getActivity(), recordButton, R.mipmap.icon_record_pause, 50, 50);
                recordButton.setText("试听中");
                break;
            case 3://试听暂停
                showTime(recordSeconds);
                sureView.setVisibility(View.VISIBLE);
                restView.setVisibility(View.VISIBLE);
                ViewUtil.setDrawable(getActivity(), recordButton, R.mipmap.icon_record_play, 50, 50);
                recordButton.setText("暂停");
                break;
            case 4://录制失败
                showTime(0);
                sureView.setVisibility(View.GONE);
                restView.setVisibility(View.GONE);
                ViewUtil.setDrawable(getActivity(), recordButton, R.mipmap.icon_record_start, 50, 50);
                recordButton.setText("录制失败");
                audioPath = "";
                recordSeconds = 0;
                break;
        }
    }

    private void stopPlayback() {
        AudioRecorder.getInstance().stop();

    }

    private void stopAll() {
        AudioRecorder.getInstance().stop();
        ProgressHelper.stop();
    }

    /**
     * Formats seconds as mm:ss with zero padding; 125 becomes 02:05. Minutes are not capped, so
     * 6000 would show 100:00.
     */
    private void showTime(int second) {
        int minute = second / 60;
        int secondR = second % 60;
        String str = ("" + (minute < 10 ? "0" : "") + minute) + ":" + ((secondR < 10 ? "0" : "") + secondR);
        timeView.setText(str);
    }

    /**
     * Resets the three fields finish() checks, so the finish() call at the end closes the screen
     * without the exit dialog.
     */
    private void discardRecording() {
        audioPath = null;
        this.recordSeconds = 0;
        this.recordState = 0;
        finish();
    }

    /**
     * Does nothing without record permission.
     */
    private void startRecording() {
        if (!PermissionHelper.hasRecordPermission(getActivity()))
            return;
        AudioRecorder.Config config = new AudioRecorder.Config();
        config.setMaxDuration(120000);
        config.setOutputDir(MediaUtil.getRecordPath());
        AudioRecorder.getInstance().start(config, new AudioRecorder.Callback() {
            @Override
            public void onSuccess(final String AudioPath) {
                // Each callback is posted with runOnUiThread before it touches views or state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.log("second:done");
                        audioPath = AudioPath;
                        // State 2 is set before playback starts; recordListener.start later sets
                        // the real length from the playback duration.
                        applyState(2);
                        ProgressHelper.play(audioPath, recordListener);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showToast(error);
                        applyState(4);
                    }
                });
            }

            @Override
            public void onProgress(final int second) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A progress value of 0 switches the screen into the recording state;
                        // later values only update the timer.
                        if (second == 0)
                            applyState(1);
                        else
                            showTime(second);
                    }
                });
            }
        });
    }

    private void uploadRecording() {
        LogUtil.log();
        // Stops recording and playback before the file is read for upload.
        stopAll();
        if (TextUtils.isEmpty(audioPath)) {
            UiHelper.showToast("你还没有录制呢！");
            return;
        }
        LogUtil.log();
        File file = new File(audioPath);
        if (!file.exists()) {
            LogUtil.log("录音文件不存在");
            UiHelper.showToast(getActivity(), "录音文件不存在！");
            return;
        }
        // recordSeconds is the playback duration in whole seconds, rounded down, so 7800 ms gives
        // 7 and passes, while 4999 ms gives 4 and is rejected.
        if (recordSeconds < 5) {
            UiHelper.showToast("上传录音长度必须大于5秒哦！");
            return;
        }
        LogUtil.log("second:" + recordSeconds);
        LogUtil.log();
        RequestBody audioBody = RequestBody.create(MediaType.parse("audio/*"), file);
        // The file goes in the "mediaFile" part, with its name URI-encoded; the length goes
        // separately as the "second" field.
        MultipartBody.Part audioPart = MultipartBody.Part.createFormData("mediaFile", Uri.encode(file.getName()), audioBody);
        LogUtil.log("filename:" + Uri.encode(file.getName()));

        Map<String, Integer> params = new HashMap<String, Integer>();
        params.put("second", recordSeconds);

        this.showLoading("上传中");
        uploading = true;
        ApiClient.request(ApiClient.getApi().uploadVoice(UserSession.getToken(), params, audioPart), new ApiClient.ApiCallback<UploadVoiceEntity>(this.getActivity()) {

            @Override
            public void onSuccess(@NonNull UploadVoiceEntity data) {
                uploading = false;
                AudioRecordActivity.this.hideLoading();
                UiHelper.showToast("上传录音成功，请静待审核通过！");
                EventBus.getDefault().post("RELOAD_MY_INFO");
                if (UserSession.getUserInfo() != null && data.getData() != null) {
                    UserSession.getUserInfo().setVoice(data.getData().getVoiceUrl());
                    UserSession.getUserInfo().setVoiceStatus(data.getData().getStatus());
                }
                Intent intent = new Intent();
                // The result is set before discardRecording, because discardRecording calls
                // finish.
                setResult(Activity.RESULT_OK, intent);
                discardRecording();
                if (data.getData() != null)
                    DialogHelper.showTaskReward(data.getData().getTaskName(), data.getData().getTaskReward());
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                uploading = false;
                AudioRecordActivity.this.hideLoading();
            }
        });
    }

    /**
     * Every callback returns early once the screen is finishing and posts its view updates to the
     * UI thread.
     */
    private final ProgressHelper.PlayListener recordListener = new ProgressHelper.PlayListener() {
        @Override
        public void onProgress(final int second) {
            if (AudioRecordActivity.this.isFinishing())
                return;
            AudioRecordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTime(second);
                }
            });
        }

        @Override
        public void onCompletion(final int second) {
            if (AudioRecordActivity.this.isFinishing())
                return;
            AudioRecordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTime(second);
                    applyState(3);
                }
            });
        }

        @Override
        public void start() {
            if (AudioRecordActivity.this.isFinishing())
                return;
            AudioRecordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyState(2);
                    // 以播放时长作为录音时长，不足5秒时提示
                    long duration = ProgressHelper.getDuration();
                    // Integer division drops the fraction, so 5999 ms gives 5 seconds.
                    recordSeconds = (int) (duration / 1000);
                    showTime(recordSeconds);
                    if (recordSeconds < 5) {
                        UiHelper.showToast("录音长度必须大于5秒哦！");
                    }
                    // When playback starts while the screen is paused, it is stopped right away.
                    if (paused)
                        ProgressHelper.stop();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            if (AudioRecordActivity.this.isFinishing())
                return;
            AudioRecordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiHelper.showToast(message);
                }
            });
        }
    };

}
