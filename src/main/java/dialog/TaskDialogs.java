/*
 * Builds the real-person verification tip on a TipDialog, using the server's text or a fixed text
 * for women. markDone records today's date for the current user once the task is done.
 */
package dialog;

import android.app.Activity;

import com.example.moliao.R;
import com.example.moliao.activity.RealAuthActivity;

import config.PrefKeys;
import storage.PrefsStore;
import ui.UiHelper;

/**
 * The daily reminder of the real-person check on the "Me" tab: a tip leading to the verification,
 * at most once a day per user (markDone).
 */
public class TaskDialogs {

    /**
     * For a man (gender 1) whom the server reminds: what the check earns, as the server words it.
     */
    public static void showMaleTip(Activity activity, String realPeople, int gender) {
        show(activity, realPeople);
    }

    public static void showFemaleTip(Activity activity) {
        show(activity, activity.getString(R.string.aml_tip_real_person_female));
    }

    public static void markDone() {
        // Writes today's date under a key built for the current user; nothing in this class reads
        // it back.
        PrefsStore.getInstance().putString(PrefKeys.userKey("TASK_REAL_PERSON"), UiHelper.getToday());
    }

    private static void show(final Activity activity, String message) {
        // The positive button opens the verification screen and TipDialog then closes itself; the
        // negative button, with a null listener, only closes the dialog.
        new TipDialog(activity)
                .setTitle(activity.getString(R.string.aml_title_real_person_task))
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.aml_str_go_real_person), v -> RealAuthActivity.start(activity))
                .setNegativeButton(activity.getString(R.string.aml_str_i_get), null)
                .show();
    }
}
