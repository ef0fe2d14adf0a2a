package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.MyMainEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import session.UserSession;

/**
 * The membership of the signed-in user: whether the membership (type 0) or the yearly one
 * (type 1) is open, as the server's profile says.
 */
public class MyVipActivity extends BaseAppCompatActivity {

    public static void start(Activity activity) {
        start(activity, 0);
    }

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, MyVipActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_vip;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_title_my_vip));
        MyMainEntity.DataBean info = UserSession.getUserInfo();
        boolean open = info != null
                && (getIntent().getIntExtra("type", 0) == 1 ? info.getIsNvip() : info.getIsVip()) == 1;
        ((TextView) findViewById(R.id.tvVipState)).setText(open ? R.string.aml_str_vip_open : R.string.aml_str_vip_not_open);
    }
}
