/*
 * Shows which phone, WeChat and QQ accounts are bound, reading them from UserSession, and opens
 * BindWXQQPhoneActivity with a code for each row. The screen re-renders when a
 * REFRESH_MY_INFO_VIEW action arrives through onEvent. If no user info is cached, it asks for a
 * reload over EventBus and closes.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.model.moliao.MyMainEntity;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

import session.UserSession;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定账号
 */
public class SettingBindAccountActivity extends BaseAppCompatActivity {

    /**
     * 启动当前页面
     *
     * @param activity 需要启动当前页面的 Activity
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingBindAccountActivity.class);
        activity.startActivity(intent);
    }

    private TextView phoneView, wechatView, qqView;

    @Override
    public void initView(Bundle savedInstanceState) {
        //绑定账号
        setTitleText(getString(R.string.aml_str_bing_user));
        //颜色
        setStatusBar(true, R.color.white_base);
        //加载View
        phoneView = findViewById(R.id.tvPhone);
        wechatView = findViewById(R.id.tvWX);
        qqView = findViewById(R.id.tvQQ);
        //监听点击
        findViewById(R.id.layoutBindPhone).setOnClickListener(this);
        findViewById(R.id.layoutBindWX).setOnClickListener(this);
        findViewById(R.id.layoutBindQQ).setOnClickListener(this);
        //刷新绑定信息
        refreshBindStatus();
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            //绑定手机号
            case R.id.layoutBindPhone:
                // The codes follow one pattern: the tens digit picks the row (3 phone, 2 QQ, 1
                // WeChat), and the units digit is 1 when that account is already bound, else 0.
                // For example, an unbound QQ passes 20.
                BindWXQQPhoneActivity.start(getActivity(), UserSession.getUserInfo().getBindMobile() ? 31 : 30);
                break;
            //绑定QQ
            case R.id.layoutBindQQ:
                BindWXQQPhoneActivity.start(getActivity(), UserSession.getUserInfo().getBindQq() ? 21 : 20);
                break;
            //绑定微信
            case R.id.layoutBindWX:
                BindWXQQPhoneActivity.start(getActivity(), UserSession.getUserInfo().getBindWechat() ? 11 : 10);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_account;
    }

    /**
     * 刷新绑定状态
     */
    private void refreshBindStatus() {
        //获取Bean
        MyMainEntity.DataBean dataBean = UserSession.getUserInfo();
        // The phone row shows the number itself when bound, while the WeChat and QQ rows only show
        // a bound or unbound label.
        if (dataBean != null) {
            //手机号
            phoneView.setText(dataBean.getBindMobile() ? dataBean.getMobile() : getString(R.string.aml_str_unbind));
            //微信
            wechatView.setText(dataBean.getBindWechat() ? getString(R.string.aml_str_has_bind) : getString(R.string.aml_str_unbind));
            //QQ
            qqView.setText(dataBean.getBindQq() ? getString(R.string.aml_str_has_bind) : getString(R.string.aml_str_unbind));
        } else {
            //重新加载个人信息
            EventBus.getDefault().post("RELOAD_MY_INFO");
            // The reload request is posted before finishing, so fresh user info can be fetched
            // even though this screen does not wait for it.
            UiHelper.showError();
            finish();
        }
    }

    @Override
    public void onEvent(String action) {
        //刷新绑定状态
        if (action.equals("REFRESH_MY_INFO_VIEW")) {
            // Rebinds all three labels from UserSession, so info refreshed while this screen is
            // open shows up without reopening it.
            refreshBindStatus();
        }
    }


}
