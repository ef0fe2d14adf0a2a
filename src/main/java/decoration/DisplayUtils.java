package decoration;

import android.content.res.Resources;

/**
 * Density conversions against the system display metrics.
 */
public class DisplayUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
