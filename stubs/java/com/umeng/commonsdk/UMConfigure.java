package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's UMConfigure (common SDK): starting the Umeng SDKs. Nothing leaves this
 * machine.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * All arguments are ignored here, the app key included; Umeng's UMConfigure.init starts its
     * SDKs with them.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
