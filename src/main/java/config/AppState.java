package config;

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
}
