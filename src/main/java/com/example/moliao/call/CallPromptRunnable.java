/*
 * Shows a call-failure prompt on the UI thread, chosen by the error code of the CallPromptTask it
 * holds. CallPromptTask posts it to the top activity with runOnUiThread, and run reads the task's
 * code and message to pick a TipDialog, a DialogHelper dialog or a toast. Each dialog attaches to
 * whatever ActivityStack.top() is at run time. The runnable passes itself to the button listeners,
 * which read the task's user id through it.
 */
package com.example.moliao.call;

import com.example.moliao.R;

import common.ActivityStack;
import common.ResUtil;
import ui.UiHelper;

import helper.DialogHelper;

import dialog.TipDialog;

/**
 * 主线程显示通话错误提示（根据错误码分发）
 */
public class CallPromptRunnable implements Runnable {

    /**
     * Kept public because the click listeners read task.userId through this runnable when a button
     * is tapped, after run has returned.
     */
    public final CallPromptTask task;

    public CallPromptRunnable(CallPromptTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Checked again on the UI thread, since a dialog may have opened during the task's delay;
        // this path never stacks a second tip dialog.
        if (TipDialog.showing) return;

        // Codes 10007 to 10025 map to specific dialogs; any other code only toasts the server
        // message.
        switch (task.code) {
            // The positive button opens the unlock dialog for the task's user id; the negative
            // button has no listener of its own.
            case 10007:
                // Only 10007 and 10008 show the server message text; the other dialog codes use
                // fixed strings.
                new TipDialog(ActivityStack.top())
                        .setTitle(ResUtil.getString(R.string.aml_tip_tip))
                        .setMessage(task.message)
                        .setPositiveButton(ResUtil.getString(R.string.aml_str_to_unlock), new UnlockClickListener(this))
                        .setNegativeButton(ResUtil.getString(R.string.aml_str_wait_look), null).show();
                break;

            // This dialog has a single button with no listener, so it leads nowhere beyond the
            // message.
            case 10008:
                new TipDialog(ActivityStack.top())
                        .setTitle(ResUtil.getString(R.string.aml_tip_tip))
                        .setMessage(task.message)
                        .setPositiveButton(ResUtil.getString(R.string.aml_str_i_get), null).singleButton().show();
                break;

            // 10009 and 10020 share the same restricted-call dialog.
            case 10009:
            case 10020:
                DialogHelper.showCallRestrictedDialog(ActivityStack.top());
                break;

            // Codes 10021, 10022 and 10023 use different listener classes, but each opens the
            // conversation page with the task's user id.
            case 10021:
                // 未开启语音功能
                new TipDialog(ActivityStack.top())
                        .setTitle(ResUtil.getString(R.string.aml_tip_tip))
                        .setMessage(ResUtil.getString(R.string.aml_str_no_open_voice_tip))
                        .setPositiveButton(ResUtil.getString(R.string.aml_str_sure_invite), new InviteVoiceClickListener(this))
                        .setNegativeButton(ResUtil.getString(R.string.aml_str_i_get), null).show();
                break;

            case 10022:
                // 未开启视频功能
                new TipDialog(ActivityStack.top())
                        .setTitle(ResUtil.getString(R.string.aml_tip_tip))
                        .setMessage(ResUtil.getString(R.string.aml_str_no_open_video_tip))
                        .setPositiveButton(ResUtil.getString(R.string.aml_str_sure_invite), new InviteVideoClickListener(this))
                        .setNegativeButton(ResUtil.getString(R.string.aml_str_i_get), null).show();
                break;

            case 10023:
                // 未实名认证（对方）
                new TipDialog(ActivityStack.top())
                        .setTitle(ResUtil.getString(R.string.aml_tip_tip))
                        .setMessage(ResUtil.getString(R.string.aml_str_no_real_auth_tip))
                        .setPositiveButton(ResUtil.getString(R.string.aml_str_sure_invite), new InviteRealAuthClickListener(this))
                        .setNegativeButton(ResUtil.getString(R.string.aml_str_i_get), null).show();
                break;

            // This is the only dialog here that leads to the user's own verification page; the
            // task's user id is not used.
            case 10024:
                // 未实名认证（自己）
                new TipDialog(ActivityStack.top())
                        .setTitle(ResUtil.getString(R.string.aml_tip_tip))
                        .setMessage(ResUtil.getString(R.string.aml_str_no_real_auth_self))
                        .setPositiveButton(ResUtil.getString(R.string.aml_str_sure_to_auth), new RealAuthClickListener(this))
                        .setNegativeButton(ResUtil.getString(R.string.aml_str_i_get), null).show();
                break;

            // Shows neither the server message nor any data from the task.
            case 10025:
                DialogHelper.showCallUnavailableDialog(ActivityStack.top());
                break;

            // For example, a code of 500 shows no dialog and toasts the server message as it is.
            default:
                // 其他错误
                UiHelper.showToast(task.message);
                break;
        }
    }
}
