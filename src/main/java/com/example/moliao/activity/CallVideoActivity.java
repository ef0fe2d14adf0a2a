/*
 * Shows an incoming video-call screen for one target user. The launching Intent supplies the
 * user's name, portrait, a cover image and a preview video. The preview loops muted behind the
 * answer and hang-up buttons, and a 60-second timer closes the screen if nobody acts. Answering
 * opens the real video call only after onEvent has recorded a successful payment; otherwise it
 * opens a payment dialog. onStart shows a progress indicator, and onDestroy stops it, releases the
 * images, dismisses the payment dialog if still unpaid, and stops the video and the timer.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.widget.MyVideoView;

import common.ActivityStack;
import ui.UiHelper;

import logging.LogUtil;

import audio.ProgressHelper;

import com.example.moliao.call.CallHelper;

import service.PayHelper;

import io.rong.callkit.RongCallKit;

/**
 * Incoming video call screen; plays a muted preview video and closes itself when the countdown ends.
 */
public class CallVideoActivity extends BaseAppCompatActivity {

    /**
     * Set only by onEvent and never reset, so once a payment result arrives it stays true for this
     * screen. It decides whether answering starts the call, and whether onDestroy must dismiss the
     * payment dialog.
     */
    private boolean paySuccess = false;
    private ImageView coverImage;
    private ImageView portraitImage;
    private TextView nameText;
    private MyVideoView videoView;
    private CountDownTimer countDownTimer;
    /**
     * targetId is forwarded to CallHelper when the user answers. videoUrl and coverUrl decide
     * which background is shown and whether the video view is used at all.
     */
    private String targetId, videoUrl, coverUrl;

    /**
     * The extra keys must match the ones initView reads. url, cover and icon may be null or empty,
     * because initView checks them with TextUtils.isEmpty.
     */
    public static void start(Activity activity, String id, String name, String icon, String url, String cover) {
        Intent intent = new Intent(activity, CallVideoActivity.class);
        intent.putExtra("targetId", id);
        intent.putExtra("name", name);
        intent.putExtra("userImg", icon);
        intent.putExtra("url", url);
        intent.putExtra("cover", cover);
        activity.startActivity(intent);
    }

    @Override
    public void onEvent(String resultCode) {
        // resultCode must be non-null, because equals is called on it. Any other code leaves the
        // flag as it is.
        if (resultCode.equals("PAY_SUCESS")) {
            paySuccess = true;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        targetId = getIntent().getStringExtra("targetId");
        String name = getIntent().getStringExtra("name");
        String userImg = getIntent().getStringExtra("userImg");
        videoUrl = getIntent().getStringExtra("url");
        coverUrl = getIntent().getStringExtra("cover");

        nameText = findViewById(R.id.tvName);
        portraitImage = findViewById(R.id.imgPortrait);
        coverImage = findViewById(R.id.imgCover);

        nameText.setText(name);

        if (!TextUtils.isEmpty(userImg)) {
            UiHelper.loadImage(getActivity(), portraitImage, userImg);
        }

        setStatusBar(true, R.color.transparent_base);

        LogUtil.log("callVideoCover:", coverUrl);
        LogUtil.log("callVideoUrl:", videoUrl);

        // With no video the cover is the whole background, so it is cropped to fill the screen.
        // With a video the cover is only a placeholder until the first frame, so the whole image
        // is fitted.
        coverImage.setScaleType(TextUtils.isEmpty(videoUrl) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // Precedence: an explicit cover always wins. The portrait is reused as the background only
        // when there is no video. Otherwise a bundled drawable is shown.
        if (!TextUtils.isEmpty(coverUrl)) {
            coverImage.setVisibility(View.VISIBLE);
            UiHelper.loadImage(getActivity(), coverImage, coverUrl);
        } else if (!TextUtils.isEmpty(userImg) && TextUtils.isEmpty(videoUrl)) {
            UiHelper.loadImage(getActivity(), coverImage, userImg);
        } else {
            UiHelper.loadImage(getActivity(), coverImage, R.drawable.glide_thrans1);
        }

        videoView = findViewById(R.id.videoView);

        // Without a video URL, viewFront stays visible, no player listeners are set, and the cover
        // stays as the background for the whole call.
        if (!TextUtils.isEmpty(videoUrl)) {
            findViewById(R.id.viewFront).setVisibility(View.GONE);
            if (videoUrl.contains("http://") || videoUrl.contains("https://")) {
                videoView.setVideoPath(videoUrl);
            } else {
                videoView.setVideoPath(videoUrl);
            }


            // On completion the video rewinds to 0 and restarts, so the preview loops until the
            // screen closes.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaplayer) {
                    if (videoView != null) {
                        videoView.seekTo(0);
                        videoView.resume();
                        videoView.start();
                    }
                }
            });
            videoView.setOnPreparedListener(new MyVideoView.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        // Both channels are set to zero, so the preview is always silent.
                        mediaPlayer.setVolume(0.0F, 0.0F);
                    }
                    videoView.start();
                }
            });
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The cover is hidden only when the first frame is actually rendered, which
                    // avoids an empty frame between cover and video. Returning false leaves the
                    // event open to other handling.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        hideLoading();
                        coverImage.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call onCompletion, which would try to restart the loop. Hiding the view
                    // leaves the cover visible.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoView.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }
            });

            // This call may come before the media is prepared. onPrepared calls start again once
            // it is ready.
            videoView.start();
        }


        findViewById(R.id.imgHandown).setOnClickListener(this);
        findViewById(R.id.imgHandup).setOnClickListener(this);

        // The countdown runs whether or not there is a video.
        startCountdown();
    }

    private void startCountdown() {
        // 60000 ms total with 1000 ms ticks. onTick does nothing, so only onFinish matters: after
        // 60 s it calls finish, which leads to the cleanup in onDestroy.
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        if (v.getId() == R.id.imgHandown) {
            finish();
        } else if (v.getId() == R.id.imgHandup) {
            // Without a recorded payment the call is not started. The dialog is shown over
            // whatever activity ActivityStack reports on top, and a later payment result arrives
            // through onEvent.
            if (paySuccess) {
                CallHelper.startCallActivity(getActivity(), targetId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                finish();
            } else {
                PayHelper.showPayDialog(ActivityStack.top());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_video;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UiHelper.release(coverImage, portraitImage);
        UiHelper.showToast(getString(R.string.aml_tip_hand_down));
        ProgressHelper.stop();
        // On a successful payment the dialog is left alone. Otherwise it is closed with this
        // screen.
        if (!paySuccess) {
            PayHelper.dismissPayDialog();
        }

        if (videoView != null) {
            videoView.suspend();
        }
        // Cancelling stops a pending onFinish from calling finish on an activity that is already
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown on every onStart, and stopped only in onDestroy.
        ProgressHelper.show();
    }



}
