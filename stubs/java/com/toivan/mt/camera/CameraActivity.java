/*
 * Stand-in for the Toivan beauty SDK's beauty settings screen (its camera preview and filters run
 * on the native engine, which is not here): an empty screen.
 */
package com.toivan.mt.camera;

import android.app.Activity;
import android.content.Intent;

public class CameraActivity extends Activity {

    public static void dddeef(Activity activity) {
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }
}
