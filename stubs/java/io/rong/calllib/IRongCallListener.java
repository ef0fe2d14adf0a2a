/*
 * Stand-in for Rong Cloud CallLib's call listener: here only the end of the call.
 */
package io.rong.calllib;

public interface IRongCallListener {
    void onCallDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason);
}
