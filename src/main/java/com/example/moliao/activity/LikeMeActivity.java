package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * The users who like me.
 */
public class LikeMeActivity extends BaseAppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LikeMeActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }
}
