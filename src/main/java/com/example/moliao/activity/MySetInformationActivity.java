package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * Completing the profile of a new account, opened after a first login with the login's field
 * ("phone", "wxOpenId" or "qqOpenId"), its value and the avatar URL.
 */
public class MySetInformationActivity extends BaseAppCompatActivity {

    public static void updateField(Activity activity, String field, String value, String avatarUrl) {
        Intent intent = new Intent(activity, MySetInformationActivity.class);
        intent.putExtra("field", field);
        intent.putExtra("value", value);
        intent.putExtra("avatarUrl", avatarUrl);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_information;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_str_finish_data));
    }
}
