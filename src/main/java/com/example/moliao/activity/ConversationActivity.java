package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * The private chat with one user, titled with the name the caller gives. The messages themselves
 * are the chat SDK's, which does not run here.
 */
public class ConversationActivity extends BaseAppCompatActivity {

    public static void start(Activity activity, String targetId, String title) {
        Intent intent = new Intent(activity, ConversationActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getIntent().getStringExtra("title"));
    }
}
