package com.example.moliao.wxapi;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * WeChat's entry into the app (its pay answers come here).
 */
public class WXPayEntryActivity extends Activity {

    /**
     * Whether the WeChat app is installed on this device.
     */
    public static boolean isWxInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
