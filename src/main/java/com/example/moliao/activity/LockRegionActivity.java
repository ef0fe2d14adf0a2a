/*
 * Launches with no extras; initView only sets the title, and the layout comes from getLayoutId.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * Blocking regions (the users of chosen regions do not see the user), in its plainest form: the
 * screen under its title.
 */
public class LockRegionActivity extends BaseAppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LockRegionActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_lock_region));
    }
}
