package router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen by its class name, that of another app of this build included.
 */
public class ActivityRouter {

    /** The moliao app's launcher, opened when no screen is named. */
    public static final String LAUNCHER = "com.example.moliao.activity.QidongActivity";

    /**
     * Opens the named screen (the launcher when null) with the extras, for a result when a request
     * code is given.
     */
    public static void open(Activity activity, String className, Bundle extras, Integer requestCode) {
        // setClassName with a Context takes the package name from the activity, so the class is
        // looked up in the calling app's package. An unknown name throws ActivityNotFoundException
        // when the screen is started.
        Intent intent = new Intent().setClassName(activity, className == null ? LAUNCHER : className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Only null means no result. Any Integer, 0 included, goes to startActivityForResult.
        if (requestCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
