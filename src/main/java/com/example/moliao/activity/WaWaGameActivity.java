/*
 * Placeholder screen: it inflates the shared activity_a_example layout, binds no views, handles no
 * events and leaves clicks to the base class.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * 娃娃机
 */

public class WaWaGameActivity extends BaseAppCompatActivity {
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
     * Launches the screen from the given Activity without extras.
     */
    public static void start(Activity oActivity) {
        Intent intent = new Intent();
        intent.setClass(oActivity, WaWaGameActivity.class);
        oActivity.startActivity(intent);
    }
}
