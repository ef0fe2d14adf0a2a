/*
 * Thin wrappers over android.util.Log that write every message under the fixed tag "moliao", at
 * debug, warning or error level.
 */
package logging;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    private static final String TAG = "moliao";

    public static void log(String... parts) {
        // The parts are joined by single spaces, so log("a", "b") writes "a b".
        Log.d(TAG, TextUtils.join(" ", parts));
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logException(Throwable e) {
        // String.valueOf turns a missing exception message into the text "null", so a message
        // string is always passed.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
    public static void logError(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
