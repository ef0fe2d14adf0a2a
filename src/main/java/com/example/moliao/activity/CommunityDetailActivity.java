package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * A post ("userStatusId") of a user ("targetId"); navigation.Navigator opens it by name with the
 * same extras.
 */
public class CommunityDetailActivity extends BaseAppCompatActivity {

    public static void start(Activity activity, long targetId, String userStatusId, int position) {
        Intent intent = new Intent(activity, CommunityDetailActivity.class);
        intent.putExtra("targetId", String.valueOf(targetId));
        intent.putExtra("userStatusId", userStatusId);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }
}
