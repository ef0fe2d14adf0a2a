/*
 * Runs one outgoing call from start to end: onCreate shows the callee's name, registers this
 * screen as the call listener, dials and keeps the session; the disconnect callback frees call
 * resources, reports and closes; onDestroy hangs up the call the session names.
 */
package com.example.moliao.rongyun.sendIntercept;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.example.moliao.R;

import com.example.moliao.call.CallHelper;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;
import session.UserSession;

/**
 * The screen of a one-to-one voice or video call (Rong Cloud), opened by the action
 * "...MyAUDIOSingleCallActivity" or "...MyVIDEOSingleCallActivity" with the user to call
 * ("targetId"), shown by the name the chat SDK holds for that user. It dials at once; hanging up,
 * or leaving the screen, ends the call, and CallHelper reports the end.
 */
public class MySingleCallActivity extends Activity implements IRongCallListener {

    /** The camera of the call faces the user. */
    public static boolean isFrontCamera;

    /**
     * Set by startCall in onCreate; the hang-up button and onDestroy both read its call id.
     */
    private RongCallSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_call);
        String targetId = getIntent().getStringExtra("targetId");
        // As in CallInterceptActivity, a null action becomes "null", so it means an audio call.
        boolean video = String.valueOf(getIntent().getAction()).endsWith("MyVIDEOSingleCallActivity");
        UserInfo callee = RongUserInfoManager.getInstance().getUserInfo(targetId);
        // Falls back to a generic string when the SDK holds no user for targetId or the user's
        // name is empty.
        String name = callee == null || TextUtils.isEmpty(callee.getName()) ? getString(R.string.aml_str_the_other) : callee.getName();
        ((TextView) findViewById(R.id.tvName)).setText(getString(R.string.aml_str_calling, name));
        // The lambda reads session when tapped, which is after startCall below has set it.
        findViewById(R.id.imgHangUp).setOnClickListener(v -> RongCallClient.getInstance().hangUpCall(session.getCallId()));
        // Set before startCall, so this call's callbacks, the disconnect among them, reach this
        // screen.
        RongCallClient.getInstance().setVoIPCallListener(this);
        // The caller's own id is UserSession.getUserId as text; the media type follows the action
        // read above.
        session = RongCallClient.getInstance().startCall(String.valueOf(UserSession.getUserId()), targetId,
                video ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO);
        // Only video calls get the RTC set-up and the frame hook from CallHelper; audio calls skip
        // both.
        if (video) {
            CallHelper.configureRtc();
            CallHelper.hookVideoFrames();
        }
    }

    @Override
    public void onCallDisconnected(RongCallSession ended, RongCallCommon.CallDisconnectedReason reason) {
        // Resources are freed before the end is reported, then the screen closes.
        CallHelper.releaseResources();
        CallHelper.onCallDisconnected(ended, reason);
        // finish leads to onDestroy, which hangs up again on the call that has just ended.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Hanging up here means leaving the screen, by back or otherwise, ends the call; after a
        // disconnect it runs on an already ended call.
        RongCallClient.getInstance().hangUpCall(session.getCallId());
        super.onDestroy();
    }
}
