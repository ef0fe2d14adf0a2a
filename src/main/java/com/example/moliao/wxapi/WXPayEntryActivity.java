/*
 * Tells whether WeChat is on the device by asking the package manager for its package.
 */
package com.example.moliao.wxapi;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The app's WeChat class: it tells whether WeChat is on the device.
 */
public class WXPayEntryActivity extends Activity {

    /**
     * Whether the WeChat app is installed on this device.
     */
    public static boolean isWxInstalled(Activity activity) {
        try {
            // Only existence matters: flags 0 asks for no extra info, and an absent package throws
            // NameNotFoundException, read as false.
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
