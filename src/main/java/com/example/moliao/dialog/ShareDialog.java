/*
 * Shows a bottom-anchored share sheet with four targets and a cancel row, and hands the chosen
 * target to ShareUtil with a ShareListener. Each instance is fixed at construction to one of two
 * modes: mode 0 shares a link built from title, description, thumbnail path and target URL, and
 * mode 1 shares a bitmap. A tap shows a toast, sends the two WeChat targets through shareToWechat
 * and the two QQ targets through shareTo, then dismisses the dialog. ShareListener reports the
 * outcome back to ShareUtil and dismisses the dialog again on success.
 */
package com.example.moliao.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.example.moliao.wxapi.WXPayEntryActivity;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.vd.mediaz.R;

import account.ShareUtil;
import common.ResUtil;
import logging.LogUtil;
import permission.PermissionHelper;
import ui.UiHelper;

public class ShareDialog extends Dialog implements View.OnClickListener {

    public final static int KIND_ZERO = 0;
    public final static int KIND_ONE = 1;
    public final static int KIND_TWO = 2;
    public final static int KIND_THREE = 3;

    private View layoutWechat;
    private View layoutMoments;
    private View layoutQq;
    private View layoutZone;
    private View cancelView;
    private Activity activity;
    private String title;
    private String description;
    private String thumbPath;
    private String targetUrl;
    /**
     * 0 means a link share and 1 means an image share; shareTo and shareToWechat do nothing for
     * any other value.
     */
    private int mode = 0;
    private Bitmap bitmap;
    private int shareKind;

    /**
     * Link-mode constructor; bitmap stays null, which mode 0 never reads.
     */
    public ShareDialog(Activity activity, String title, String description, String thumbPath, String targetUrl) {
        super(activity, R.style.Alert_Dialog_Style);
        this.activity = activity;
        this.mode = 0;
        this.title = title;
        this.description = description;
        this.thumbPath = thumbPath;
        this.targetUrl = targetUrl;
        setupDialog(activity);
    }


    /**
     * Image-mode constructor; title, description, thumbPath and targetUrl stay null and are only
     * read in mode 0.
     */
    public ShareDialog(Activity activity, Bitmap bitmap) {
        super(activity, R.style.Alert_Dialog_Style);
        this.activity = activity;
        this.mode = 1;
        this.bitmap = bitmap;
        setupDialog(activity);
    }

    private void setupDialog(Context context) {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        View view = View.inflate(context, com.example.moliao.R.layout.layout_share_dialog, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        layoutWechat = view.findViewById(com.example.moliao.R.id.layoutWX);
        layoutMoments = view.findViewById(com.example.moliao.R.id.layoutPYQ);
        layoutQq = view.findViewById(com.example.moliao.R.id.layoutQQ);
        layoutZone = view.findViewById(com.example.moliao.R.id.layoutZONE);
        cancelView = view.findViewById(com.example.moliao.R.id.tvCancel);
        // getWindow can return null, so bottom placement, full width and the slide animation are
        // only applied when a window exists; the click listeners below are set either way.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.alpha = 1;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.anim_dialog_slide);
        }
        layoutWechat.setOnClickListener(this);
        layoutMoments.setOnClickListener(this);
        layoutQq.setOnClickListener(this);
        layoutZone.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }


    /**
     * In image mode the share only proceeds when the storage permission is already granted.
     * Otherwise a permission request starts and this tap shares nothing, because onClick dismisses
     * the dialog right after.
     */
    public void shareTo(SHARE_MEDIA shareMedia) {
        if (mode == 0) {
            ShareUtil.shareLink(activity, shareMedia, title, description, thumbPath, targetUrl, new ShareListener());
        } else if (mode == 1) {
            if (PermissionHelper.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ShareUtil.shareImage(activity, shareMedia, bitmap, new ShareListener());
            } else {
                UiHelper.requestStoragePermission();
            }
        }
    }

    /**
     * Serves both WeChat targets: if WeChat is not installed, a toast is shown and nothing is
     * shared. Unlike shareTo, image mode here goes straight to ShareUtil without a permission
     * check.
     */
    public void shareToWechat(SHARE_MEDIA shareMedia) {
        if (!WXPayEntryActivity.isWxInstalled(activity)) {
            UiHelper.showToast(activity, ResUtil.getString(com.example.moliao.R.string.aml_str_wx_no_install));
            return;
        }
        if (mode == 0) {
            ShareUtil.shareLink(activity, shareMedia, title, description, thumbPath, targetUrl, new ShareListener());
        } else if (mode == 1) {
            ShareUtil.shareImage(activity, shareMedia, bitmap, new ShareListener());
        }
    }

    /**
     * The dialog is only dismissed while the activity is not finishing; on a finishing activity
     * the call is ignored.
     */
    @Override
    public void dismiss() {
        if (activity instanceof Activity && !activity.isFinishing()) {
            super.dismiss();
        }
    }

    /**
     * The toast comes before the share call, and dismiss is called after every click, including
     * cancel and unmatched ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.example.moliao.R.id.layoutWX:
                UiHelper.showToast(activity, ResUtil.getString(com.example.moliao.R.string.aml_str_share_wx));
                shareToWechat(SHARE_MEDIA.WEIXIN);
                break;
            case com.example.moliao.R.id.layoutPYQ:
                UiHelper.showToast(activity, ResUtil.getString(com.example.moliao.R.string.aml_str_share_wx_pyq));
                shareToWechat(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case com.example.moliao.R.id.layoutQQ:
                UiHelper.showToast(activity, ResUtil.getString(com.example.moliao.R.string.aml_str_share_qq));
                shareTo(SHARE_MEDIA.QQ);
                break;
            case com.example.moliao.R.id.layoutZONE:
                UiHelper.showToast(activity, ResUtil.getString(com.example.moliao.R.string.aml_str_share_qq_zone));
                shareTo(SHARE_MEDIA.QZONE);
                break;
            default:
                break;
        }
        dismiss();
    }

    /**
     * An inner class, so it can reach the dialog's dismiss. ShareUtil.onAuthFinished runs on
     * result, error and cancel but not on start, and only a successful result dismisses the
     * dialog.
     */
    public class ShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtil.log("onStart");

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ShareUtil.onAuthFinished();
            LogUtil.log("onResult");
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ShareUtil.onAuthFinished();
            LogUtil.logError("onError", throwable);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ShareUtil.onAuthFinished();
            LogUtil.log("onCancel");

        }
    }

}
