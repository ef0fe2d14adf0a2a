/*
 * Shows the user's completed identity verification, displaying the real name and ID number passed
 * in through the "realname" and "idNo" extras that launch sets.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

public class AuthOkActivity extends BaseAppCompatActivity {

    /**
     * The extra keys here must match the ones initView reads; a missing extra becomes null and
     * leaves that text view empty.
     */
    public static void launch(Activity activity, String name, String number) {
        Intent intent = new Intent();
        intent.setClass(activity, AuthOkActivity.class);
        intent.putExtra("realname", name);
        intent.putExtra("idNo", number);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_ok;
    }

    @Override
    public void noFastClick(View view) {
        super.noFastClick(view);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        final String realname = getIntent().getStringExtra("realname");
        final String idNo = getIntent().getStringExtra("idNo");
        setTitleText(getString(R.string.aml_title_autoed));
        setStatusBar(true, R.color.transparent_base);
        TextView tvName = this.findViewById(R.id.tvName);
        TextView tvNumber = this.findViewById(R.id.tvNumber);
        tvName.setText(realname);
        tvNumber.setText(idNo);
    }

    @Override
    public void onEvent(String nullObjectReasonStr) {

    }

}
