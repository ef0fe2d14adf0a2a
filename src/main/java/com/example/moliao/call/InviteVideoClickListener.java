/*
 * Click handler for the video invite button of the call error prompt: it opens the conversation
 * with the task's userId unless a ConversationActivity is already on top.
 */
package com.example.moliao.call;

import android.view.View;

import com.example.moliao.activity.ConversationActivity;

import common.ActivityStack;

/**
 * 通话错误弹窗——发送视频邀请按钮点击监听
 */
public class InviteVideoClickListener implements View.OnClickListener {

    private final CallPromptRunnable runnable;

    public InviteVideoClickListener(CallPromptRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        if (!(ActivityStack.top() instanceof ConversationActivity)) {
            ConversationActivity.start(ActivityStack.top(),
                    runnable.task.userId, "");
        }
    }
}
