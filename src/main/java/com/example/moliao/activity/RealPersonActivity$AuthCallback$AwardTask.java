package com.example.moliao.activity;

import com.example.moliao.model.moliao.ResultEntity;

import common.ActivityStack;

public class RealPersonActivity$AuthCallback$AwardTask implements Runnable {
    public final RealPersonActivity$AuthCallback callback;
    public final ResultEntity entity;

    public RealPersonActivity$AuthCallback$AwardTask(RealPersonActivity$AuthCallback callback, ResultEntity entity) {
        this.callback = callback;
        this.entity = entity;
    }

    @Override
    public void run() {
        try {
            // One-second delay before the reward dialog; any exception, including an interrupt
            // during the sleep, drops it silently.
            Thread.sleep(1000);

            // Shown only while the app is in the foreground and has a top activity.
            if (ActivityStack.isForeground()) {
                if (ActivityStack.top() != null) {
                    ActivityStack.top().runOnUiThread(new RealPersonActivity$AuthCallback$AwardTask$AwardDialogTask(this));
                }
            }
        } catch (Exception ex) {
        }
    }
}
