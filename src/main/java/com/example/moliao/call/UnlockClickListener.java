/*
 * Click handler that shows an UnlockDialog on the top activity for the task's userId, passing an
 * empty string and two false flags.
 */
package com.example.moliao.call;

import android.view.View;

import com.example.moliao.dialog.UnlockDialog;

import common.ActivityStack;

/**
 * 通话错误弹窗——解锁按钮点击监听
 */
public class UnlockClickListener implements View.OnClickListener {

    private final CallPromptRunnable runnable;

    public UnlockClickListener(CallPromptRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        new UnlockDialog(ActivityStack.top(),
                runnable.task.userId, "", false, false).show();
    }
}
