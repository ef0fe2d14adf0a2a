/*
 * Gives video screens a single lazily created MyVideoView that is reused across attachVideoView
 * calls, along with a cover view and a pause button that hide once frames start rendering. A
 * subclass must call attachVideoView, and add the returned view to its layout, before calling
 * playVideo; otherwise playVideo only reports an error. playVideo shows the cover and a loading
 * dialog, then sets the path and starts playback. Playback loops on completion, and an error shows
 * a toast and reports the URL. The player is paused in onPause and suspended in onDestroy.
 */
package com.example.moliao.activity;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.MyVideoView;

import ui.UiHelper;

import logging.LogUtil;

import util.ErrorReporter;

public abstract class BaseVideoActivity extends BaseAppCompatActivity {

    private MyVideoView videoView;
    private String videoUrl;
    private View coverView;
    private View pauseButton;

    /**
     * The cover from any earlier call is shown again before being replaced. Listeners and the
     * pause click are bound only when the view is first created, so later calls just pass the
     * newly found pause button to setControlViews.
     */
    public MyVideoView attachVideoView(View coverView) {
        if (this.coverView != null) {
            this.coverView.setVisibility(View.VISIBLE);
        }

        pauseButton = findViewById(R.id.imgPause);

        this.coverView = coverView;

        if (videoView == null) {
            videoView = new MyVideoView(getActivity());
            // MATCH_PARENT width, WRAP_CONTENT height, centered; the params are FrameLayout's, so
            // the caller is expected to put the view in a FrameLayout.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
            layoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(layoutParams);
            bindVideoListeners();
            bindPauseClick();
        }

        videoView.setControlViews(pauseButton, this.coverView);

        return videoView;
    }

    private void bindPauseClick() {

        if (pauseButton == null) {
            return;
        }

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap replays the last URL through playVideo, which sets the path again and
                // shows the cover and loading.
                if (videoView == null || TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                playVideo(videoUrl);
            }
        });
    }

    private void bindVideoListeners() {

        VideoView videoView = this.videoView;
        if (videoView == null) {
            return;
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Loops playback from the start.
                if (BaseVideoActivity.this.videoView != null) {
                    BaseVideoActivity.this.videoView.seekTo(0);
                    BaseVideoActivity.this.videoView.resume();
                    BaseVideoActivity.this.videoView.start();
                }
            }
        });

        this.videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                LogUtil.log("what:" + what + ",extra:" + extra);

                // While MyVideoView's paused flag is set, the rendering-start signal is ignored
                // and the cover stays visible; playVideo clears the flag.
                if (!BaseVideoActivity.this.videoView.paused) {
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频开始播放
                            hideLoading();

                            if (coverView != null) {
                                coverView.setVisibility(View.GONE);
                            }

                            if (pauseButton != null) {
                                pauseButton.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Returning false leaves the info event unhandled by this listener.
                return false;
            }
        });

        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        UiHelper.showToast(getString(R.string.aml_tip_play_err));
                        ErrorReporter.report(videoUrl);
                    }
                });

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would otherwise restart playback.
                return true;
            }
        });
    }

    public void pausePlayback() {

        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }

    }

    public void playVideo(String videoUrl) {

        if (videoView == null) {
            UiHelper.showError();
            LogUtil.log("VideoView == null");
            return;
        }

        if (TextUtils.isEmpty(videoUrl)) {
            UiHelper.showToast(getString(R.string.aml_tip_play_err));
            return;
        }

        LogUtil.log("videoUrl", videoUrl);

        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }

        // Kept for the pause-button replay and for error reporting.
        this.videoUrl = videoUrl;

        videoView.paused = false;
        showLoading("");
        videoView.setVideoPath(videoUrl);
        videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UiHelper.release(coverView);

        if (videoView != null) {
            pausePlayback();
            // Suspend frees the player's resources after pausing, while the view object stays
            // referenced.
            videoView.suspend();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }
}
