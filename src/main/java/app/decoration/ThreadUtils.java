/*
 * Posts a task to the main looper after a fixed 1000 ms delay, the time given to a translation.
 */
package app.decoration;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread after the time a translation takes.
 */
public class ThreadUtils {

    private static final long TRANSLATION_MILLIS = 1000;

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, TRANSLATION_MILLIS);
    }
}
