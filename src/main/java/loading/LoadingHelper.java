/*
 * Keeps at most one non-cancelable ProgressDialog per activity. Later show calls reuse that dialog
 * with a new message, and hide dismisses it and forgets it.
 */
package loading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.example.moliao.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per screen, shown with a tip (or the plain "loading" one) while work runs.
 */
public class LoadingHelper {

    /**
     * A WeakHashMap, so an activity no longer referenced elsewhere loses its entry along with its
     * dialog. It is not synchronized, so all calls belong on one thread.
     */
    private static final Map<Activity, ProgressDialog> DIALOGS = new WeakHashMap<>();

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, String tip) {
        // activity must not be null. A finishing screen gets no dialog.
        if (activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = DIALOGS.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            DIALOGS.put(activity, dialog);
        }
        // A null or empty tip falls back to the aml_str_loading text.
        dialog.setMessage(TextUtils.isEmpty(tip) ? activity.getString(R.string.aml_str_loading) : tip);
        dialog.show();
    }

    public static void hide(Activity activity) {
        // Removing the entry makes the next show build a new dialog. Hiding a screen that has no
        // dialog does nothing.
        ProgressDialog dialog = DIALOGS.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
