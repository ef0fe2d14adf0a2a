/*
 * Receives images or videos that another app shares into this one and passes them on to
 * ReleaseNewsActivity for posting. initView calls handleIntent, which checks the intent's action
 * and MIME type and wraps each stream URI in a MediaBean for handleMedia. handleMedia checks
 * login, storage permission and each file, then either forwards at once or first shows a "share to
 * feed" dialog. The skipChooser flag joins these steps: once the permission is confirmed, it is
 * set and handleIntent runs again, so the second pass skips the dialog. Any rejected input ends in
 * showUnsupportedFormat, which closes the screen.
 */
package com.example.moliao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;
import com.vd.mediaz.bean.MediaBean;

import ui.UiHelper;

import permission.PermissionHelper;

import tools.CommonUtil;
import logging.LogUtil;

import picker.MediaPicker;
import media.MediaUtil;

import account.LoginHelper;

import dialog.TipDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShareAcceptActivity extends BaseAppCompatActivity {

    private TipDialog actionDialog;
    /**
     * Set to true only after storage permission is confirmed (by the permission result or by the
     * dialog's button), so that the rerun of handleIntent forwards the media without asking again.
     */
    private boolean skipChooser = false;// 跳过选择分享dialog

    public static void startShareAccept(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, ShareAcceptActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_accept;
    }

    @Override
    public void onEvent(String json) {

    }

    @Override
    public void initView(Bundle bundle) {
        setTitleText(getString(R.string.aml_app_name));
        setStatusBar(true, R.color.transparent_base);
        // The whole share flow starts here, so the screen never shows content of its own; every
        // path ends by finishing or by showing a dialog.
        handleIntent();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        //如果分享的是非图文模式或者url地址就不采用
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(type) ||
                type == null || !(type.contains("image/") || type.contains("video/"))) {
            showUnsupportedFormat();
            return;
        }
        //分享单个多媒体信息
        if (Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            LogUtil.log("url:" + (uri == null ? "null" : uri.toString()), "type:" + type);
            // The bean is built with type flag 0 for an image and 1 for a video; handleMedia reads
            // the path back through getCover for images and getVideoPath for videos.
            if (uri != null && type.contains("image/")) {
                handleMedia(new MediaBean(uri.toString(), 0));
                return;
            }
            if (uri != null && type.contains("video/")) {
                handleMedia(new MediaBean("", 1, uri.toString()));
                return;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> multiUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            LogUtil.log("url.list:" + (multiUri == null ? "null" : multiUri.size()), "type:" + type);
            if (multiUri == null || multiUri.isEmpty()) {
                showUnsupportedFormat();
                return;
            }
            if (type.contains("image/")) {
                MediaBean[] medias = new MediaBean[multiUri.size()];
                for (int i = 0; i < multiUri.size(); i++) {
                    // A null URI leaves its array slot null instead of shrinking the array;
                    // handleMedia skips null slots, so three URIs with one null send two beans on.
                    if (multiUri.get(i) == null) continue;
                    medias[i] = new MediaBean(multiUri.get(i).toString(), 0);
                }
                handleMedia(medias);
                return;
            }
            if (type.contains("video/")) {
                MediaBean[] medias = new MediaBean[multiUri.size()];
                for (int i = 0; i < multiUri.size(); i++) {
                    if (multiUri.get(i) == null) continue;
                    medias[i] = new MediaBean("", 1, multiUri.get(i).toString());
                }
                handleMedia(medias);
                return;
            }
            showUnsupportedFormat();
            return;
        }
        showUnsupportedFormat();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the helper reports the permission as granted, the intent is handled again from the
        // start with the chooser skipped; otherwise the choice dialog is shown again so the user
        // can retry or cancel.
        if (PermissionHelper.onRequestResult(getActivity(), permissions, grantResults, false)) {
            skipChooser = true;
            handleIntent();
        } else {
            showActionDialog();
        }
    }

    /**
     * 显示分享选择dialog
     */
    private void showActionDialog() {
        // The dialog is built once and reused; only the positive button is set again on each call.
        if (actionDialog == null) {
            actionDialog = new TipDialog(getActivity())
                    .setTitle("选择分享")
                    .setMessage("选择分享到...")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        actionDialog.setPositiveButton("分享到动态", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding happens only when requestPermission returns true; otherwise nothing
                // happens here and the outcome comes back through onRequestPermissionsResult.
                if (PermissionHelper.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    skipChooser = true;
                    handleIntent();
                }
            }
        });
        actionDialog.show();
    }

    private TipDialog forwardDialog;

    /**
     * 处理多媒体分享
     * 1.多媒体数据处理
     * 2.跳转发布动态
     * 3.回传数据到动态页面
     *
     * @param medias 多媒体数据集合
     */
    private void handleMedia(MediaBean... medias) {
        // Not being logged in sends the user to the login screen and leaves this screen open,
        // without reading any media.
        if (!LoginHelper.isLogin()) {
            UiHelper.showToast("未登录，请先登录！");
            UserLoginActivity.start(getActivity());
            return;
        }
        if (medias == null || medias.length < 1) {
            showUnsupportedFormat();
            return;
        }
        // Without storage permission nothing is read yet; the dialog lets the user grant it, and a
        // later handleIntent rebuilds the beans from the intent.
        if (!PermissionHelper.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showActionDialog();
            return;
        }
        // Each bean is checked in order, and the first failing one aborts the whole share, so one
        // bad file in a multi-share rejects them all.
        for (int i = 0; i < medias.length; i++) {
            if (medias[i] == null) continue;
            if (medias[i].isPicture()) {
                //多媒体是图片
                File file = null;
                String fileName = medias[i].getCover();
                if (!TextUtils.isEmpty(fileName)) {
                    // A content URI is copied or resolved to a local file by uriToFile, and the
                    // bean's cover is replaced with that file path, so the posting screen receives
                    // a plain path.
                    if (fileName.contains("content://")) {
                        file = CommonUtil.uriToFile(getActivity(), fileName);
                        if (file != null) {
                            medias[i].setCover(file.getPath());
                        }
                    } else {
                        file = sharedFile(fileName);
                    }
                }
                LogUtil.log("file.is:" + file);
                if (file == null || !file.exists()) {
                    showUnsupportedFormat();
                    return;
                }
                // The limit is shown in whole megabytes by integer division, so a limit of
                // 20971520 bytes shows as 20 and any partial megabyte is dropped.
                if (file.length() > MediaPicker.MAX_IMAGE_SIZE) {
                    UiHelper.showToast("分享文件过大，单个图片不超过" + (MediaPicker.MAX_IMAGE_SIZE / 1024 / 1024) + "M");
                    LogUtil.log("分享文件过大");
                    this.finish();
                    return;
                }
            } else if (medias[i].isVideo()) {
                //多媒体是视频
                File file = null;
                String fileName = medias[i].getVideoPath();
                if (!TextUtils.isEmpty(fileName)) {
                    if (fileName.contains("content://")) {
                        file = CommonUtil.uriToFile(getActivity(), fileName);
                        if (file != null) {
                            medias[i].setVideoPath(file.getPath());
                        }
                    } else {
                        file = sharedFile(fileName);
                    }
                }
                LogUtil.log("file.is:" + file);
                if (file == null || !file.exists()) {
                    showUnsupportedFormat();
                    return;
                }
                if (file.length() > MediaPicker.MAX_VIDEO_SIZE) {
                    UiHelper.showToast("分享文件过大，单个视频不超过" + (MediaPicker.MAX_VIDEO_SIZE / 1024 / 1024) + "M");
                    LogUtil.log("分享文件过大");
                    this.finish();
                    return;
                }
                // A video is accepted only if a cover image can be made from it and that image
                // exists on disk; the bean then carries both the local video path and the cover
                // path.
                String cover = MediaUtil.getVideoCover(file.getPath());
                if (TextUtils.isEmpty(cover) || !new File(cover).exists()) {
                    showUnsupportedFormat();
                    return;
                }
                LogUtil.log("videoPath:" + file.getPath());
                LogUtil.log("cover:" + cover);
                medias[i].setVideoPath(file.getPath());
                medias[i].setCover(cover);
            }
        }
        // After the permission round trip the choice has already been made, so the media is
        // forwarded at once and this screen closes.
        if (skipChooser) {
            //正常选择分享
            ReleaseNewsActivity.shareMedia(getActivity(), medias);
            this.finish();
            return;
        }
        if (forwardDialog == null) {
            forwardDialog = new TipDialog(getActivity())
                    .setTitle("选择分享")
                    .setMessage("选择分享到...")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        // The listener is set again on each call so that it holds the current medias array and not
        // one from an earlier call.
        forwardDialog.setPositiveButton("分享到动态", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionHelper.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //正常选择分享
                    ReleaseNewsActivity.shareMedia(getActivity(), medias);
                    finish();
                }
            }
        });
        forwardDialog.show();
    }

    /**
     * The file of a shared plain path; null when it lies in this app's own data folder, which no
     * other app may hand on.
     */
    private File sharedFile(String path) {
        File file = new File(path);
        try {
            // The separator is appended so that a sibling folder whose name only starts with the
            // data folder name is not treated as inside it; for example "/data/app.x2/f" does not
            // match "/data/app.x/". A failure to resolve either path returns null, which the
            // caller treats as an unsupported file.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dataDir) ? null : file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 显示不支持的格式
     */
    private void showUnsupportedFormat() {
        LogUtil.log("格式暂不支持，请选择纯图片或纯视频");
        UiHelper.showToast("格式暂不支持，请选择纯图片或纯视频");
        // Every rejection closes the screen, so the sharing app gets control back after the toast.
        this.finish();
    }
}
