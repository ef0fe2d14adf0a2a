package config;

import android.content.pm.PackageManager;

import cn.telrirex.magicBeauty.FriendsCircleApplication;
import storage.PrefsStore;

/**
 * App-wide switches.
 */
public class AppState {

    /**
     * Whether video calls go through the Toivan beauty renderer; off until the setting
     * "BEAUTY_ENABLED" is turned on.
     */
    public static boolean isBeautyEnabled() {
        return PrefsStore.getInstance().getBoolean("BEAUTY_ENABLED");
    }

    /** 1 and 3 hide the beauty camera's entry; nothing here sets another mode than the normal 0. */
    public static int mode;

    /** The beauty camera works on a device with a camera. */
    public static boolean isCameraEnabled() {
        return FriendsCircleApplication.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
