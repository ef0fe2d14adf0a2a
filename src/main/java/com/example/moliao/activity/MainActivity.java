/*
 * Hosts the main content: initView replaces whatever is in layoutContent with a new MyFragment.
 * start launches it with no extras.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import com.example.moliao.fragment.MyFragment;

/**
 * The main screen that a login opens: the tab host, showing its "Me" tab, com.example.moliao.fragment.MyFragment.
 */
public class MainActivity extends BaseAppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_moliao_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, new MyFragment()).commit();
    }
}
