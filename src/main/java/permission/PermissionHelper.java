/*
 * Checks runtime permissions and asks for them. The request methods check each permission and ask
 * the system only for those not yet held, under REQUEST_CODE. They return false while asking, so
 * the caller must wait for the screen's onRequestPermissionsResult and pass it to onRequestResult.
 * The check-only methods never show a dialog.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ui.UiHelper;

public class PermissionHelper {

    /**
     * The request code of the requests made here, which onRequestPermissionsResult receives.
     */
    public static final int REQUEST_CODE = 99;

    /**
     * True when every permission is held; else asks for the missing ones and returns false.
     */
    public static boolean requestPermission(Activity activity, String... permissions) {
        // Only the missing permissions are collected, so a second call after a partial grant asks
        // just for the rest. For example, with CAMERA held and RECORD_AUDIO not, the dialog asks
        // for RECORD_AUDIO alone.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer comes later to the activity's onRequestPermissionsResult with code 99, so the
        // false below means "not yet", not "denied".
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }
    /**
     * Check only: returns false at the first permission not held, and true for an empty argument
     * list.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Reading the device's pictures and videos; asks for it when missing. */
    public static boolean hasPermissions(Activity activity) {
        return requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Photos and videos from the camera; asks for what is missing. */
    public static boolean hasCapturePermissions(Activity activity) {
        return requestPermission(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Recording sound; asks for it when missing and the context is a screen. */
    public static boolean hasRecordPermission(Context context) {
        // Only an Activity can show the system's request dialog, so any other context gets a plain
        // check with no request.
        if (context instanceof Activity) {
            return requestPermission((Activity) context, Manifest.permission.RECORD_AUDIO);
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For onRequestPermissionsResult: true when all that was asked is granted; else, with
     * showTip, the user is told.
     */
    public static boolean onRequestResult(Activity activity, String[] permissions, int[] grantResults, boolean showTip) {
        // An empty result array counts as denied. Otherwise one refused entry decides: {GRANTED,
        // DENIED} gives false. The permissions array is not read.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted && showTip) {
            UiHelper.showPermissionDenied();
        }
        return granted;
    }

    /** Whether the camera may be used; asks for nothing. */
    public static boolean isAllowed(Context context) {
        // Camera only. A screen that also needs sound must check RECORD_AUDIO separately.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
