package config;

import android.content.pm.PackageManager;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

/**
 * The app's switches. mode 1 and 3 hide the beauty camera's entry; nothing here sets another mode
 * than the normal 0.
 */
public class AppState {

    public static int mode;

    /** The beauty camera works on a device with a camera. */
    public static boolean isCameraEnabled() {
        return FriendsCircleApplication.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
