package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * A user's profile page, for the user id ("userId") its callers hand it.
 */
public class UserDetailsActivity extends BaseAppCompatActivity {

    public static void start(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserDetailsActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * The starter as the search results call it.
     */
    public static void dddf1f(Activity activity, String userId) {
        start(activity, userId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }
}
