/*
 * Stand-in for Rong Cloud CallLib's client. The call engine and Rong's servers are not here: a call
 * is dialled and stays unanswered until this side hangs up, and no camera frames reach the frame
 * listener. The call's end is told to the listener on the main thread, as the SDK does.
 */
package io.rong.calllib;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import cn.rongcloud.rtc.api.RCRTCConfig;

public class RongCallClient {

    private static final RongCallClient INSTANCE = new RongCallClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private RongCallSession session;
    private IRongCallListener listener;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /**
     * The builder is ignored here; CallLib applies its settings to the RTC engine.
     */
    public void setRTCConfig(RCRTCConfig.Builder builder) {
    }

    public void setVoIPCallListener(IRongCallListener listener) {
        this.listener = listener;
    }

    /**
     * Dials the target as the signed-in user; the session is the current call until it ends.
     */
    public synchronized RongCallSession startCall(String selfUserId, String targetId, RongCallCommon.CallMediaType mediaType) {
        session = new RongCallSession(UUID.randomUUID().toString(), selfUserId, selfUserId, targetId, mediaType);
        session.startTime = System.currentTimeMillis();
        return session;
    }

    public synchronized RongCallSession getCallSession() {
        return session;
    }

    public synchronized void hangUpCall(String callId) {
        if (session == null || !session.getCallId().equals(callId)) {
            return;
        }
        final RongCallSession ended = session;
        session = null;
        ended.endTime = System.currentTimeMillis();
        final IRongCallListener told = listener;
        if (told != null) {
            main.post(() -> told.onCallDisconnected(ended, RongCallCommon.CallDisconnectedReason.CANCEL));
        }
    }

    public void registerVideoFrameListener(IVideoFrameListener listener) {
    }

    public void unregisterVideoFrameObserver() {
    }
}
