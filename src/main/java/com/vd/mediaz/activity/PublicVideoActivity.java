/*
 * Full-screen player for a video given by the "url" extra, with an optional cover image shown
 * until the first frame renders. When the "flag" extra is "1" it also shows edit and save buttons:
 * edit opens PublicEditVideoActivity for an existing local file, and save returns the url as the
 * result Uri. The screen closes itself when playback completes, on a playback error, on an empty
 * url, and whenever it is paused.
 */
package com.vd.mediaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.R;

import ui.UiHelper;

import logging.LogUtil;

import java.io.File;

public class PublicVideoActivity extends BaseAppCompatActivity {
    private VideoView videoView;
    private ImageView cover;
    private String url;
    private String coverUrl;
    private String flag;

    /**
     * Always uses request code 1, so the caller's onActivityResult must check for 1 to receive the
     * saved url.
     */
    public static void launchForResult(Activity activity, String url, String coverUrl, String flag) {
        Intent intent = new Intent(activity, PublicVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cover", coverUrl);
        intent.putExtra("flag", flag);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_video;
    }

    /**
     * Plain launch without "flag", so the edit and save buttons stay hidden.
     */
    public static void launch(Activity activity, String url, String coverUrl) {
        Intent intent = new Intent(activity, PublicVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cover", coverUrl);
        activity.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        coverUrl = getIntent().getStringExtra("cover");
        flag = getIntent().getStringExtra("flag");
        if (TextUtils.isEmpty(url)) {
            UiHelper.showToast("视频地址错误！");
            finish();
            return;
        }
        // Only the exact string "1" enables editing; launch never sets flag, so in that case flag
        // is null here.
        if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
            findViewById(R.id.layoutEdit).setVisibility(View.VISIBLE);
            findViewById(R.id.tvEdit).setOnClickListener(this);
            findViewById(R.id.tvSave).setOnClickListener(this);
        }
        LogUtil.log("videoUrl:", url);
        setStatusBar(true, R.color.transparent_base);
        cover = findViewById(R.id.imgCover);
        // Without a cover url the cover view keeps its current visibility and only gets a bundled
        // drawable.
        if (!TextUtils.isEmpty(coverUrl)) {
            cover.setVisibility(View.VISIBLE);
            UiHelper.loadImage(getActivity(), cover, coverUrl);
        } else {
            UiHelper.loadImage(getActivity(), cover, R.drawable.glide_thrans1);
        }
        // The loading indicator and the cover stay up until the info listener below sees
        // MEDIA_INFO_VIDEO_RENDERING_START.
        showLoading("");
        videoView = findViewById(R.id.videoView);
        // Both branches pass the same string to setVideoPath, so network and local sources are
        // handled the same way.
        if (url.contains("http://") || url.contains("https://")) {//网络视频
            videoView.setVideoPath(url);
        } else {//本地视频
            videoView.setVideoPath(url);
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                finish();
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    hideLoading();
                    cover.setVisibility(View.GONE);
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the toast and finish are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showToast("播放错误！");
                        finish();
                    }
                });
                return true;
            }
        });
        videoView.start();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        if (v.getId() == R.id.tvEdit) {
            // Editing requires a local path: any url containing "http" is rejected, and a local
            // path must point to an existing file.
            if (!url.contains("http")) {
                File file = new File(url);
                if (!url.contains("http") && file.exists()) {
                    PublicEditVideoActivity.start(getActivity(), url, coverUrl);
                } else {
                    UiHelper.showToast("视频路径错误，不可编辑！");
                }
            } else {
                UiHelper.showToast("视频路径错误，不可编辑！");
            }
        } else if (v.getId() == R.id.tvSave) {
            // The url string itself is parsed into the result Uri and returned with RESULT_OK.
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cover image is released through UiHelper, and VideoView.suspend frees the video's
        // player resources.
        UiHelper.release(cover);
        if (videoView != null) {
            videoView.suspend();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // Finishing on pause means any interruption, including leaving for the edit screen, ends
        // this player rather than letting it resume later.
        finish();
    }

    @Override
    public void onEvent(String event) {
    }
}
