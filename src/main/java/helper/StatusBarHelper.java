/*
 * Sets window flags so an activity's layout extends beneath the status bar.
 */
package helper;

import android.app.Activity;
import android.view.View;

public class StatusBarHelper {

    /**
     * Lets the screen's content reach up under the status bar.
     */
    public static void init(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The flags are OR-ed into the current ones, so flags already set stay. LAYOUT_STABLE
        // keeps the insets steady when system bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
