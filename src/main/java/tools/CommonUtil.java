/*
 * Holds a click debouncer whose one timestamp is shared by the whole process, and a helper that
 * turns a path or a content uri into a File the app can read.
 */
package tools;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import logging.LogUtil;

public class CommonUtil {

    private static final long MIN_CLICK_INTERVAL = 500;
    /**
     * Starting half a second back lets the very first click through even while uptime is still
     * below 500 ms.
     */
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * True for a click less than half a second after the last one that went through (a clock
     * that started again counts afresh).
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // The now >= check treats a clock that went back as a fresh start. Only a click that is
        // let through moves the timestamp: taps at 0, 300 and 600 ms pass, block, then pass.
        if (now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The file of a path, or of a content uri a copy in the app's cache; null when it cannot be
     * read.
     */
    public static File uriToFile(Activity activity, String uri) {
        if (!uri.startsWith("content://")) {
            return new File(uri);
        }
        Uri content = Uri.parse(uri);
        String name = content.getLastPathSegment() == null ? "shared" : content.getLastPathSegment();
        // The name comes from the uri's hash and its last segment with slashes replaced. The same
        // uri therefore always maps to the same cache file, and a later call overwrites the
        // earlier copy.
        File copy = new File(activity.getCacheDir(), "share_" + Math.abs(uri.hashCode()) + "_" + name.replace('/', '_'));
        try (InputStream in = activity.getContentResolver().openInputStream(content);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy;
        } catch (Exception e) {
            // Any failure ends here and gives null, including a provider that returns no stream.
            LogUtil.logException(e);
            return null;
        }
    }
}
