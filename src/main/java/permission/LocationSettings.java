/*
 * Reports whether the device's location switch is on, and opens the system's location settings for
 * a result under REQUEST_CODE, so the screen's onActivityResult can tell when the user comes back.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's location switch.
 */
public class LocationSettings {

    /** The request code of the settings screen: its return starts locating again. */
    public static final int REQUEST_CODE = 1315;

    /**
     * Reads LocationManager's own switch state, a call that exists from API 28 on.
     */
    public static boolean isLocationEnabled(Activity activity) {
        return ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
    }

    public static void openLocationSettings(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE);
    }
}
