/*
 * Plays a video whose URL, with an optional cover image, arrives in the launching intent. initView
 * rejects an empty URL with a toast and closes the screen; otherwise it shows the cover and starts
 * resolveVideoSource. That method polls VideoCache every 100 ms and shows each progress status as
 * loading text, until the status no longer contains "process:". Once that happens, it passes the
 * result to playVideo. playVideo binds the video view once and registers listeners: preparation
 * hides the loading text and the cover, and both completion and errors close the screen. onPause
 * pauses playback and onDestroy releases the cover and suspends the video view.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.MyVideoView;

import ui.UiHelper;

import logging.LogUtil;

import helper.VideoCache;

public class aPublicCacheVideoActivity extends BaseAppCompatActivity {
    /**
     * 视频地址
     */
    private String videoUrl;
    private String coverUrl;
    private MyVideoView videoView;
    private ImageView coverView;


    /**
     * The extra keys "url" and "cover" must match the keys that initView reads.
     */
    public static void start(Activity activity, String videoUrl, String coverUrl) {
        Intent intent = new Intent(activity, aPublicCacheVideoActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra("cover", coverUrl);
        activity.startActivity(intent);
    }

    /**
     * Each run schedules the next one only while the status still contains "process:"; any other
     * value is treated as the source to play. Posting on the video view runs the check on the UI
     * thread.
     */
    private void resolveVideoSource() {
        // 仍在处理中时每 100 毫秒重新查询一次
        findViewById(R.id.videoView).postDelayed(new Runnable() {
            @Override
            public void run() {
                String resolve = VideoCache.getCacheStatus(videoUrl);
                // A status containing "process:" becomes the loading text and the check repeats
                // 100 ms later; a status without it ends the loop.
                if (resolve.contains("process:")) {
                    showLoading(resolve);
                    resolveVideoSource();
                } else {
                    hideLoading();
                    playVideo(resolve);
                }
            }
        }, 100);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        videoUrl = getIntent().getStringExtra("url");
        coverUrl = getIntent().getStringExtra("cover");
        // A missing or empty URL closes the screen before any polling starts; the return keeps the
        // rest of setup from running.
        if (TextUtils.isEmpty(videoUrl)) {
            UiHelper.showToast(getString(R.string.aml_tip_video_err));
            finish();
            return;
        }
        coverView = findViewById(R.id.imgCover);
        // The cover is shown only when a cover URL was given, and it stays visible until the video
        // is prepared.
        if (!TextUtils.isEmpty(coverUrl)) {
            coverView.setVisibility(View.VISIBLE);
            UiHelper.loadImage(getActivity(), coverView, coverUrl);
        }
        setStatusBar(true, R.color.transparent_base);
        resolveVideoSource();
    }

    @Override
    public void onEvent(String title) {

    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(coverView);
        // videoView is still null when playback never began, for example while polling or after an
        // empty URL.
        if (videoView != null)
            videoView.suspend();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pauses only when the video is currently playing.
            if (videoView.isPlaying())
                videoView.pause();
        }
    }

    private void playVideo(String url) {
        // videoView is assigned below, so the first call binds the view and any later call returns
        // at once.
        if (videoView != null)
            return;
        showLoading("");
        videoView = findViewById(R.id.videoView);
        if (url.contains("http://") || url.contains("https://")) {
            videoView.setVideoPath(url);
        } else {
            videoView.setVideoPath(url);
        }
        // When the video ends, playback is paused if it is still running and the screen closes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                finish();
            }
        });
        // Preparation removes the loading text and the cover before playback starts.
        videoView.setOnPreparedListener(new MyVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtil.log("onPrepared");
                hideLoading();
                coverView.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                LogUtil.log("onError");
                // The toast and finish are posted to the UI thread; returning true reports the
                // error to MediaPlayer as handled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showToast(getString(R.string.aml_tip_play_err));
                        finish();
                    }
                });
                return true;
            }
        });
        videoView.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_video;
    }
}
