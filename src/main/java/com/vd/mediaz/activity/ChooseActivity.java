/*
 * Shows the device's pictures and/or videos in a 4-column grid, as allowed by the
 * MediaPicker.MediaBuilder in the launch intent, and returns the items the user picks.
 * selectedList holds the selection in pick order. The grid binding, the exit prompt and the result
 * all share it, and each picked item shows its 1-based place in it. A selection holds only one
 * media type and stays within the builder's count limits. On confirm, items over the size limits
 * are compressed one after another, before setResultAndFinish returns the list: videos go through
 * VideoCompressor callbacks, and pictures are compressed recursively on a worker thread.
 */
package com.vd.mediaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;

import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.baselibrary.base.RecyclerViewz;
import com.vd.mediaz.R;
import com.vd.mediaz.bean.MediaBean;

import dialog.TipDialog;

import ui.UiHelper;

import permission.PermissionHelper;

import tools.CommonUtil;
import logging.LogUtil;

import picker.MediaPicker;
import media.MediaUtil;

import compress.VideoCompressor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:选择拍照、视频
 **/
public class ChooseActivity extends BaseAppCompatActivity {

    /**
     * The same key carries the builder into this screen and the selected list back out.
     */
    public final static String EXTRA_MEDIA_BUILDER = "mediaBuilder";
    private RecyclerViewz<MediaBean> recyclerView;
    private MediaPicker.MediaBuilder mediaBuilder;
    /**
     * Every queried item, videos first and then pictures; it is refilled on each load.
     */
    private List<MediaBean> mediaList = new ArrayList<>();
    /**
     * Selection order decides the numbers shown on the badges. Every entry has the same type,
     * which is checked when an item is picked.
     */
    private List<MediaBean> selectedList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.md_activity_refresh_recyclerviewz;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Everything below depends on the builder, so without it the screen shows an error and
        // closes.
        mediaBuilder = (MediaPicker.MediaBuilder) getIntent().getSerializableExtra(EXTRA_MEDIA_BUILDER);
        if (mediaBuilder == null) {
            UiHelper.showDataError();
            finish();
            return;
        }
        setStatusBar(true, R.color.transparent_base);

        // The title is built from the flags; with both enabled, both words are appended.
        String title = "选择";
        if (mediaBuilder.isPictureEnabled()) {
            title += "图片";
        }
        if (mediaBuilder.isVideoEnabled()) {
            title += "视频";
        }
        setTitleText(title);

        recyclerView = findViewById(R.id.recyclerViewz);
        findViewById(R.id.nav_left_region).setOnClickListener(this);
        setRightTextColor(R.color.blue_base);
        setRightText("选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        // Without permissions the grid stays empty here; onRequestPermissionsResult loads it once
        // they are granted.
        if (!PermissionHelper.hasPermissions(getActivity())) {
            return;
        }
        loadMedia();
    }


    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        if (v.getId() == R.id.nav_left_region) {
            confirmExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same exit confirmation as the nav button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEvent(String requestInfo) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.onRequestResult(getActivity(), permissions, grantResults, false)) {
            loadMedia();
        }
    }

    /**
     * The prompt appears only when something is picked; its negative button just closes the
     * dialog.
     */
    private void confirmExit() {
        if (!selectedList.isEmpty()) {
            new TipDialog(getActivity())
                    .setTitle("提示")
                    .setMessage("确定要放弃你的选择吗？")
                    .setPositiveButton("确认退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setNegativeButton("点错了", null)
                    .show();
        } else {
            finish();
        }
    }

    private void loadMedia() {
        recyclerView.setup(R.layout.md_item_media_list, new GridLayoutManager(getActivity(), 4), new RecyclerViewz.ItemBinder<MediaBean>() {
            @Override
            public void bind(View itemView, final MediaBean media, int i) {
                final ImageView imgPortrait = itemView.findViewById(R.id.imgPortrait);
                ImageView imgPause = itemView.findViewById(R.id.imgPause);
                View layoutSelect = itemView.findViewById(R.id.layoutSelect);
                final TextView tvSelect = itemView.findViewById(R.id.tvSelect);

                // The selected look follows the isSelect flag stored on the bean itself, so a
                // rebound row keeps its state.
                tvSelect.setSelected(media.isSelect);
                // Type 1 is video and type 0 is picture throughout this class; only videos show
                // the pause icon.
                imgPause.setVisibility(media.getType() == 1 ? View.VISIBLE : View.GONE);
                if (selectedList.contains(media)) {
                    // indexOf + 1 gives the badge number, so the third item picked shows 3.
                    tvSelect.setText(selectedList.indexOf(media) + 1 + "");
                } else {
                    tvSelect.setText(null);
                }
                if (media.isPicture() && media.getCover() != null) {
                    UiHelper.loadImage(getActivity(), imgPortrait, media.getCover(), R.drawable.glide_err_retange);
                } else if (media.isVideo() && media.getIdCover() != 0) {
                    imgPortrait.setImageBitmap(MediaUtil.getVideoThumbnail(media.getIdCover()));
                }

                layoutSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The checks run only when picking an item; removing one is always
                        // allowed.
                        if (!media.isSelect) {
                            // The first picked item fixes the type for the whole selection.
                            if (!selectedList.isEmpty() && selectedList.get(0).getType() != media.getType()) {
                                UiHelper.showToast("不能同时选择两种类型哦");
                                return;
                            }
                            if (!mediaBuilder.isPictureEnabled() && media.getType() == 0) {
                                UiHelper.showToast("只能选择视频");
                                return;
                            }
                            if (!mediaBuilder.isVideoEnabled() && media.getType() == 1) {
                                UiHelper.showToast("只能选择图片");
                                return;
                            }
                            // The selection holds only one type, so its size is the count of that
                            // type.
                            if (mediaBuilder.isPictureEnabled() && media.getType() == 0 && selectedList.size() >= mediaBuilder.getMaxPictureCount()) {
                                UiHelper.showToast("选择图片不能大于" + mediaBuilder.getMaxPictureCount());
                                return;
                            }
                            if (mediaBuilder.isVideoEnabled()) {
                                if (media.getType() == 1 && selectedList.size() >= mediaBuilder.getMaxVideoCount()) {
                                    UiHelper.showToast("选择视频不能大于" + mediaBuilder.getMaxVideoCount());
                                    return;
                                }
                                // A video is refused only when it is both over VIDEO_COMPRESS_SIZE
                                // and longer than MAX_VIDEO_LENGTH. The limit is divided by 1000
                                // for the message.
                                if (media.getType() == 1 && (media.getSize() > MediaPicker.VIDEO_COMPRESS_SIZE && media.getLenth() > MediaPicker.MAX_VIDEO_LENGTH)) {
                                    UiHelper.showToast("暂不支持超过" + (MediaPicker.MAX_VIDEO_LENGTH / 1000) + "秒的视频");
                                    return;
                                }
                            }
                        }
                        media.isSelect = !media.isSelect;
                        tvSelect.setSelected(media.isSelect);
                        if (media.isSelect) {
                            selectedList.add(media);
                            tvSelect.setText(selectedList.indexOf(media) + 1 + "");
                        } else {
                            // Removing an item moves every later item up one place, so each
                            // remaining picked row is refreshed to redraw its number. Removing
                            // number 1 of three turns the other two into 1 and 2.
                            selectedList.remove(media);
                            tvSelect.setText(null);
                            for (int i = 0; i < selectedList.size(); i++) {
                                recyclerView.refreshItem(recyclerView.getDataList().
                                        indexOf(selectedList.get(i)));
                            }
                        }
                    }
                });

                imgPortrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeat taps are ignored, so a viewer is not opened twice.
                        if (CommonUtil.isFastClick()) return;
                        if (media.getType() == 0) {
                            // Pictures open in the image viewer with a shared-element transition
                            // named "imgPortrait0"; videos open in the video player.
                            Pair[] pairs = {new Pair<>(imgPortrait, "imgPortrait0")};
                            Bundle options = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(getActivity(), pairs).toBundle();
                            PublicPageImageActivity.start(getActivity(), media.getCover(), options);
                        } else {
                            PublicVideoActivity.launch(getActivity(), media.getVideoPath(), "");
                        }
                    }
                });
            }
        });

        // Cleared first, so loading again after a permission grant does not duplicate items.
        mediaList.clear();
        if (mediaBuilder.isVideoEnabled()) {
            mediaList.addAll(MediaUtil.queryVideos(getActivity()));
        }
        if (mediaBuilder.isPictureEnabled()) {
            mediaList.addAll(MediaUtil.queryPictures(getActivity()));
        }
        recyclerView.setNoDataTextColor(R.color.blue_base);
        recyclerView.setNoDataView("暂无内容");
        recyclerView.setData(1, mediaList);
    }

    /**
     * Walks selectedList by position on the worker thread. It skips pictures at or under
     * PICTURE_COMPRESS_SIZE and compresses the rest, then calls setResultAndFinish after the last
     * one. A failure stops the walk and shows a message on the UI thread, and no result is set.
     * Example with three pictures where only the second is large: position 0 is skipped, 1 is
     * compressed, 2 is skipped, and position 3 finishes.
     */
    private void compressPictures(final int position) {

        if (position < selectedList.size()) {
            if (selectedList.get(position).getSize() <= MediaPicker.PICTURE_COMPRESS_SIZE) {
                compressPictures(position + 1);
                LogUtil.log("no yasuo:" + selectedList.get(position).getCover());
                return;
            }
            try {
                // One subdirectory per position keeps each item's compressed output apart.
                File cacheDir = new File(MediaUtil.getCompressDir() + "/" + position);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                String image = MediaUtil.compressImage(getActivity(), selectedList.get(position).getCover(), cacheDir.getPath());
                // The cover now points at the compressed file, which is what the result carries.
                selectedList.get(position).setCover(image);
                compressPictures(position + 1);
            } catch (Throwable e) {
                LogUtil.logError("压缩图片失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        UiHelper.showToast("读取图片" + position + "失败了！换个选择试试？");
                    }
                });
            }
        } else {
            setResultAndFinish();
        }
    }

    /**
     * The next video starts only from onSuccess, so compressions run one at a time. onFail stops
     * the chain with the loading hidden, and no result is set.
     */
    private void compressVideos(final int position) {
        if (position < selectedList.size()) {
            if (selectedList.get(position).getSize() <= MediaPicker.VIDEO_COMPRESS_SIZE) {
                compressVideos(position + 1);
                return;
            }

            // Each video gets its own output path, which replaces the item's videoPath once
            // compression succeeds.
            final String savePath = MediaUtil.createVideoPath();
            VideoCompressor.compress(selectedList.get(position).getVideoPath(), savePath, new VideoCompressor.VideoCompressListener() {
                @Override
                public void onFail() {
                    hideLoading();
                    LogUtil.logError("压缩视频失败");
                    UiHelper.showToast("读取视频失败了！换个选择试试？");
                }

                @Override
                public void onProgress(float percent) {
                    // The overall percent counts the items before this one as done. For example,
                    // the second of two videos (position 1) at 50 gives (100 + 50) / 2 = 75%.
                    showLoading((int) ((position * 100 + percent) / selectedList.size()) + "%");
                }

                @Override
                public void onSuccess() {
                    // Hiding here is undone by the next video's onProgress, which shows the
                    // loading again.
                    hideLoading();
                    selectedList.get(position).setVideoPath(savePath);
                    compressVideos(position + 1);
                }

                @Override
                public void onStart() {

                }
            });
        } else {
            setResultAndFinish();
        }
    }

    /**
     * The caller gets result code 10101 with the list. With an empty selection nothing happens and
     * the screen stays open.
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        if (!selectedList.isEmpty()) {
            intent.putExtra(EXTRA_MEDIA_BUILDER, (Serializable) selectedList);
            setResult(10101, intent);
            finish();
        }
    }

    /**
     * Runs when the user taps the right-hand button. It gives each video with a non-zero idCover a
     * cover taken from its file, then flags whether any item exceeds the size limit for its type.
     */
    private void confirmSelection() {
        if (selectedList.isEmpty()) {
            UiHelper.showToast("你还没有选择哦！");
            return;
        }
        boolean hasBigFile = false;
        for (MediaBean bean : selectedList) {
            if (bean.getType() == 1 && bean.getIdCover() != 0) {
                bean.setCover(MediaUtil.getVideoCover(bean.getVideoPath()));
            }
            if (bean.getType() == 1 && bean.getSize() > MediaPicker.VIDEO_COMPRESS_SIZE) {
                hasBigFile = true;
            }
            if (bean.getType() == 0 && bean.getSize() > MediaPicker.PICTURE_COMPRESS_SIZE) {
                hasBigFile = true;
            }
        }

        if (!hasBigFile) {
            setResultAndFinish();
        } else if (selectedList.get(0).getType() == 1) {
            showLoading("读取视频中...");
            compressVideos(0);
        } else if (selectedList.get(0).getType() == 0) {
            showLoading("读取图片中...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    compressPictures(0);
                }
            }).start();
        }
    }

    /**
     * The result arrives in the caller's onActivityResult with code 10101, and the list is stored
     * under EXTRA_MEDIA_BUILDER.
     */
    public static void startForResult(Activity activity, int requestCode, MediaPicker.MediaBuilder mediaBuilder) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseActivity.class);
        intent.putExtra(EXTRA_MEDIA_BUILDER, mediaBuilder);
        activity.startActivityForResult(intent, requestCode);
    }
}
