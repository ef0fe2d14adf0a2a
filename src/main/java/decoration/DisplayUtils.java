/*
 * Converts between dp and pixels and reads the screen and system-bar sizes. Methods without a
 * Context use the system-wide display metrics; the others use the Context's resources.
 */
package decoration;

import android.content.Context;
import android.content.res.Resources;

/**
 * Density conversions against the system display metrics.
 */
public class DisplayUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5, which gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The height of the system's navigation bar, 0 where there is none. */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform defines no such dimension, and the next line
        // turns that into a height of 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public static int px2dp(Context context, float px) {
        // Rounds the same way as dp2px: 28 px at density 2.75 is 10.18 + 0.5, which gives 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
