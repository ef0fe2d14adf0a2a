package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import logging.LogUtil;

import helper.VideoCache;

/*视频播放*/
public class PublicCacheVideoActivity extends BaseAppCompatActivity {


    private VideoView videoView;
    private ImageView coverView;
    private String coverUrl;
    private String videoUrl;
    /**
     * The URL that checkCacheReady passes to VideoCache on each poll.
     */
    private String pendingUrl = "";
    private Handler playHandler;
    /**
     * playWhenReady starts polling only while this is false, and every poll outcome sets it back
     * to false.
     */
    private boolean playStarted = false;
    private int retryCount = 10;

    public static void start(Activity activity, String url, String cover) {
        Intent intent = new Intent(activity, PublicCacheVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cover", cover);
        activity.startActivity(intent);
    }

    @Override
    public void onEvent(String object) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_video;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        videoUrl = getIntent().getStringExtra("url");
        coverUrl = getIntent().getStringExtra("cover");
        // Without a URL the screen shows a toast and finishes; the return keeps the view setup
        // from running.
        if (TextUtils.isEmpty(videoUrl)) {
            UiHelper.showToast(getString(R.string.aml_tip_video_err));
            finish();
            return;
        }
        LogUtil.log("cover:", coverUrl);
        LogUtil.log("videoUrl:", videoUrl);
        setStatusBar(true, R.color.transparent_base);
        coverView = findViewById(R.id.imgCover);
        if (!TextUtils.isEmpty(coverUrl)) {
            coverView.setVisibility(View.VISIBLE);
            UiHelper.loadImage(getActivity(), coverView, coverUrl);
        }
        // This is a substring test, so a string containing either scheme anywhere takes the cache
        // path.
        if (videoUrl.contains("http://") || videoUrl.contains("https://")) {
            playWhenReady(videoUrl);
        } else {
            playCachedVideo(videoUrl);
        }
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(coverView);
        if (videoView != null) {
            videoView.suspend();
        }
        if (playHandler != null) {
            // A null token removes every pending runnable, which ends the polling loop.
            playHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // Pausing closes the screen rather than leaving it to resume later.
        finish();
    }

    //准备好了播放
    private void playWhenReady(String url) {
        pendingUrl = url;
        showLoading("");
        if (!playStarted) {
            retryCount = 10;
            checkCacheReady();
        }
    }

    // polls the cache until it reports a playable path or a failure
    private void checkCacheReady() {
        if (playHandler == null) {
            // Created on first use on the calling thread, which is the main thread from initView,
            // so the polls run there.
            playHandler = new Handler();
        }
        playHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops polling once the activity is finishing.
                if (isFinishing()) return;
                String cacheStatus = VideoCache.getCacheStatus(pendingUrl);

                // A status containing "process:" schedules another check 10 ms later, so polling
                // continues for as long as the status carries that marker.
                if (cacheStatus.contains("process:")) {
                    retryCount = 200;
                    checkCacheReady();
                } else if (cacheStatus.contains("false")) {
                    hideLoading();
                    UiHelper.showToast(getString(R.string.aml_tip_play_err));
                    playStarted = false;
                } else {
                    // Any other status is taken as a playable path and handed to playCachedVideo.
                    playStarted = false;
                    playCachedVideo(cacheStatus);
                }
            }
        }, 10);
    }


    private void playCachedVideo(String videoUrl) {
        showLoading("");
        LogUtil.log("videoUrl3:", videoUrl);
        // The VideoView is looked up only here, so it stays null until playback starts; onPause
        // and onDestroy check for that.
        videoView = findViewById(R.id.videoView);
        if (videoUrl.contains("http://") || videoUrl.contains("https://")) {
            videoView.setVideoPath(videoUrl);
        } else {
            videoView.setVideoPath(videoUrl);
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (null != videoView && videoView.isPlaying()) {
                    videoView.pause();
                }
                finish();
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Hides the loading indicator and the cover when the first frame renders.
                // Returning false leaves other info handling unchanged.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    hideLoading();
                    coverView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        UiHelper.showToast(getString(R.string.aml_tip_play_err));
                        // Deletes the cache entry for the failed path before closing.
                        VideoCache.deleteCache(videoUrl);
                        finish();
                    }
                });
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });
        videoView.start();
    }
}
