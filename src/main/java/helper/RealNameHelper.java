/*
 * Shows a two-button dialog saying a real-name check is needed. The positive button opens
 * RealAuthActivity from the same activity, and the negative button has no handler.
 */
package helper;

import android.app.Activity;

import com.example.moliao.R;
import com.example.moliao.activity.RealAuthActivity;

import dialog.TipDialog;

/**
 * Tells a user that what they asked for needs the real-name check, with the way to the
 * verification centre.
 */
public class RealNameHelper {

    public static void showTip(final Activity activity) {
        // A null or finishing activity gets no dialog, so none is attached to a screen that is
        // closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new TipDialog(activity)
                .setTitle(activity.getString(R.string.aml_tip_tip))
                .setMessage(activity.getString(R.string.aml_str_need_real_name))
                .setPositiveButton(activity.getString(R.string.aml_str_to_auth), v -> RealAuthActivity.start(activity))
                .setNegativeButton(activity.getString(R.string.aml_str_cancel_no), null)
                .show();
    }
}
