/*
 * Shows a call-failure prompt from a background thread. If a CallInterceptActivity is on top it
 * first waits 500 ms, then posts a CallPromptRunnable holding this task to the top activity's UI
 * thread, so the button listeners can read userId.
 */
package com.example.moliao.call;

import com.example.moliao.rongyun.sendIntercept.CallInterceptActivity;

import common.ActivityStack;

/**
 * 通话失败处理后台线程
 * 当前页面为拦截页时稍作等待，再在主线程显示错误提示
 */
public final class CallPromptTask implements Runnable {

    public final int code;           // 错误码
    public final String message;     // 错误消息
    public final String userId;      // 对方用户ID

    public CallPromptTask(int code, String message, String userId) {
        this.code = code;
        this.message = message;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            // 当前为 CallInterceptActivity 时等待 500ms
            if (ActivityStack.isForeground()
                    && ActivityStack.top() != null
                    && ActivityStack.top() instanceof CallInterceptActivity) {
                Thread.sleep(500);
            }

            // 切换到主线程显示错误提示
            if (ActivityStack.isForeground() && ActivityStack.top() != null) {
                // Nothing is shown in the background or with no top activity; any exception,
                // including an interrupted sleep, is ignored.
                ActivityStack.top().runOnUiThread(new CallPromptRunnable(this));
            }
        } catch (Exception ignored) {
        }
    }
}
