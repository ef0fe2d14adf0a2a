/*
 * Click handler that opens RealAuthActivity from whichever activity is on top, whatever user the
 * failed call targeted.
 */
package com.example.moliao.call;

import android.view.View;

import com.example.moliao.activity.RealAuthActivity;

import common.ActivityStack;

/**
 * 通话错误弹窗——前往自己实名认证按钮点击监听
 */
public class RealAuthClickListener implements View.OnClickListener {

    private final CallPromptRunnable runnable;

    public RealAuthClickListener(CallPromptRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        RealAuthActivity.start(ActivityStack.top());
    }
}
