package com.example.moliao.rongyun.sendIntercept;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import session.UserSession;

/**
 * The screen of a one-to-one voice or video call (Rong Cloud), opened by the action
 * "...MyAUDIOSingleCallActivity" or "...MyVIDEOSingleCallActivity" with the user to call
 * ("targetId"). It dials at once; hanging up, or leaving the screen, ends the call.
 */
public class MySingleCallActivity extends BaseAppCompatActivity implements IRongCallListener {

    /** The camera of the call faces the user. */
    public static boolean isFrontCamera;

    private RongCallSession session;

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_call;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String targetId = getIntent().getStringExtra("targetId");
        boolean video = String.valueOf(getIntent().getAction()).endsWith("MyVIDEOSingleCallActivity");
        ((TextView) findViewById(R.id.tvName)).setText(getString(R.string.aml_str_calling, targetId));
        findViewById(R.id.imgHangUp).setOnClickListener(this);
        RongCallClient.getInstance().setVoIPCallListener(this);
        session = RongCallClient.getInstance().startCall(String.valueOf(UserSession.getUserId()), targetId,
                video ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO);
    }

    @Override
    public void noFastClick(View v) {
        RongCallClient.getInstance().hangUpCall(session.getCallId());
    }

    @Override
    public void onCallDisconnected(RongCallSession ended, RongCallCommon.CallDisconnectedReason reason) {
        finish();
    }

    @Override
    protected void onDestroy() {
        RongCallClient.getInstance().hangUpCall(session.getCallId());
        super.onDestroy();
    }
}
