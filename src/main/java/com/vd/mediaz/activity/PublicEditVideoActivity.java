/*
 * Plays a video given by the "url" extra, shows an optional cover image over it, and returns the
 * path to the caller when the user saves. start opens the page for a result with request code 2.
 * initView finishes at once on an empty URL, loads the cover, starts playback through playVideo
 * and wires tvSave. playVideo's listeners loop the clip, hide the cover at the first rendered
 * frame and finish the page on a playback error. onPause and onResume pause and restart the shared
 * videoView field, and onDestroy suspends it.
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

/**
 * 视频编辑页面
 */
public class PublicEditVideoActivity extends BaseAppCompatActivity{

    private ImageView coverView;
    private String videoUrl;
    private String coverUrl;
    /**
     * Set once, by the first rendering-start info event.
     */
    private boolean prepared=false;//视频是否准备好
    private VideoView videoView;

    /**
     * 以 requestCode 2 打开视频编辑页面
     *
     * @param url 要播放的视频地址
     * @param coverUrl 视频封面地址
     */
    public static void start(Activity activity, String url,String coverUrl) {
        Intent intent = new Intent(activity, PublicEditVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cover", coverUrl);
        activity.startActivityForResult(intent,2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_edit_video;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        videoUrl = getIntent().getStringExtra("url");
        coverUrl = getIntent().getStringExtra("cover");
        if (TextUtils.isEmpty(videoUrl)){
            UiHelper.showToast("视频地址错误！");
            finish();
            return;
        }
        LogUtil.log("videoUrl:",videoUrl);
        setStatusBar(true, R.color.transparent_base);
        coverView = findViewById(R.id.imgCover);
        // Without a cover extra the cover view keeps the visibility it has in the layout.
        if (!TextUtils.isEmpty(coverUrl)){
            coverView.setVisibility(View.VISIBLE);
            UiHelper.loadImage(getActivity(),coverView, coverUrl);
        }
        playVideo(videoUrl);
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a local file that exists; otherwise the page shows an error toast
                // and closes without setting a result.
                if (!TextUtils.isEmpty(videoUrl)&& new File(videoUrl).exists()){
                    // getDuration is in milliseconds, so a 2500 ms clip is refused and the page
                    // stays open for another try.
                    if (videoView.getDuration() < 3000) {
                        UiHelper.showToast("拍摄视频过短！至少3秒哦！");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(videoUrl));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    UiHelper.showToast("视频路径错误，保存失败");
                    finish();
                }
            }
        });
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    @Override
    public void onEvent(String message) {

    }

    private void onVideoReady() {
        prepared = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // videoView is null when initView returned before playVideo.
        if (videoView!=null){
            videoView.suspend();
        }
    }

    private void playVideo(String url){
        setTitle("");
        videoView = findViewById(R.id.videoView);
        if (url.contains("http://")||url.contains("https://")){
            videoView.setVideoPath(url);
        }else {
            videoView.setVideoPath(url);
        }
        // On completion the player seeks back to 0 and starts again, so the clip loops until the
        // page is left.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                videoView.resume();
                videoView.seekTo(0);//一定要设置视频的显示位置从头开始
                videoView.start();  //重新开始播放
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Rendering start means the first video frame is on screen, so the cover can be
                // removed without leaving a blank gap.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){//开始渲染时去掉封面
                    if (!prepared){
                        onVideoReady();
                    }
                    coverView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                PublicEditVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.showToast("播放错误！");
                        finish();
                    }
                });
                // Returning true marks the error as handled; the toast and finish run on the UI
                // thread.
                return true;
            }
        });
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView!=null&&videoView.isPlaying()){
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback restarts on every resume, including the first one right after initView has
        // already called start.
        if (videoView!=null){
            videoView.start();
        }
    }
}
