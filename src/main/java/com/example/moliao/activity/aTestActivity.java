/*
 * Screen that shows the activity_a_example layout with a click listener on tvExample that does
 * nothing; start opens it with no extras, and the other overrides are empty or defer to the base
 * class.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

public class aTestActivity extends BaseAppCompatActivity {


    public static void start(Activity activity) {
        Intent i = new Intent();
        i.setClass(activity, aTestActivity.class);
        activity.startActivity(i);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The click on tvExample is caught but has no action.
        findViewById(R.id.tvExample).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onEvent(String title) {

    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_a_example;
    }
}
