/*
 * Shows the static activity_task_center layout under a transparent status bar; it reads no extras
 * and requests no data.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

public class TaskCenterActivity extends BaseAppCompatActivity {

    /**
     * Puts no extras on the intent, so the screen needs no input from its caller.
     */
    public static void start(Activity mActivity) {
        Intent intent = new Intent();
        intent.setClass(mActivity, TaskCenterActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_center;
    }

    @Override
    public void onEvent(String msg) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusBar(true, R.color.transparent_base);
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }
}
