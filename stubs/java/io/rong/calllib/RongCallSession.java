/*
 * Stand-in for Rong Cloud CallLib's call session: who calls whom with which media, and when the
 * call started (dialling), became active (answered; 0 until then) and ended (0 until then), in ms.
 */
package io.rong.calllib;

import android.os.Parcel;
import android.os.Parcelable;

public class RongCallSession implements Parcelable {

    private final String callId;
    private final String selfUserId;
    private final String callerUserId;
    private final String targetId;
    private final RongCallCommon.CallMediaType mediaType;
    long startTime;
    long activeTime;
    long endTime;

    RongCallSession(String callId, String selfUserId, String callerUserId, String targetId,
                    RongCallCommon.CallMediaType mediaType) {
        this.callId = callId;
        this.selfUserId = selfUserId;
        this.callerUserId = callerUserId;
        this.targetId = targetId;
        this.mediaType = mediaType;
    }

    public String getCallId() {
        return callId;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(callId);
        out.writeString(selfUserId);
        out.writeString(callerUserId);
        out.writeString(targetId);
        out.writeInt(mediaType.ordinal());
        out.writeLong(startTime);
        out.writeLong(activeTime);
        out.writeLong(endTime);
    }

    public static final Creator<RongCallSession> CREATOR = new Creator<RongCallSession>() {
        @Override
        public RongCallSession createFromParcel(Parcel in) {
            RongCallSession session = new RongCallSession(in.readString(), in.readString(), in.readString(),
                    in.readString(), RongCallCommon.CallMediaType.values()[in.readInt()]);
            session.startTime = in.readLong();
            session.activeTime = in.readLong();
            session.endTime = in.readLong();
            return session;
        }

        @Override
        public RongCallSession[] newArray(int size) {
            return new RongCallSession[size];
        }
    };
}
