/*
 * Template screen that inflates activity_a_example with empty initView and onEvent and leaves
 * clicks to the base class.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

public class aExampleActivity extends BaseAppCompatActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_a_example;
    }

    @Override
    public void onEvent(String action) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
    }

    /**
     * Opens the screen from any Activity without extras.
     */
    public static void start(Activity oActivity) {
        Intent intent = new Intent();
        intent.setClass(oActivity, aExampleActivity.class);
        oActivity.startActivity(intent);
    }
}
