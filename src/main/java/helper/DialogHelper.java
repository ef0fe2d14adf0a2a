/*
 * Shows popups and toasts after server actions: a reward dialog read from an answer's data map, a
 * reward toast, and two call tips. Every dialog goes through TipDialog with a single positive
 * button that has no click handler. Each dialog is skipped when the activity is null or finishing,
 * so nothing is attached to a screen that is closing.
 */
package helper;

import android.app.Activity;
import android.text.TextUtils;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;

import java.util.Map;

import cn.telrirex.magicBeauty.FriendsCircleApplication;

import dialog.TipDialog;
import ui.UiHelper;

/**
 * The popups that tell a user what a finished task earned.
 */
public class DialogHelper {

    /**
     * When the server's answer carries a task reward ("taskReward" in its data), shows the title and
     * the task with what it earned.
     */
    public static void showAwardDialog(Activity activity, ResultEntity entity, String title, String content) {
        // The reward is read only when the data is a Map. Any other data, or a map without a
        // "taskReward" key, leaves the reward null, and no dialog is shown.
        Object reward = entity.getData() instanceof Map ? ((Map<?, ?>) entity.getData()).get("taskReward") : null;
        // A reward whose text is empty counts as no reward.
        if (activity == null || activity.isFinishing() || reward == null || TextUtils.isEmpty(reward.toString())) {
            return;
        }
        // The aml_str_award_content format gets the task text first and the reward text second.
        new TipDialog(activity)
                .setTitle(title)
                .setMessage(activity.getString(R.string.aml_str_award_content, content, reward.toString()))
                .setPositiveButton(activity.getString(R.string.aml_str_award_ok), null)
                .singleButton()
                .show();
    }

    /** A toast of what a finished task earned; nothing when there is no task. */
    public static void showTaskReward(String taskName, String taskReward) {
        // Both texts must be non-empty. It uses the application context, so it needs no screen and
        // still works after one has closed.
        if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(taskReward)) {
            UiHelper.showToast(FriendsCircleApplication.context.getString(R.string.aml_str_task_reward, taskName, taskReward));
        }
    }

    /** The user may not make this call now: the platform restricted it. */
    public static void showCallRestrictedDialog(Activity activity) {
        showCallTip(activity, R.string.aml_tip_call_restricted);
    }

    /** The user called cannot take a call now. */
    public static void showCallUnavailableDialog(Activity activity) {
        showCallTip(activity, R.string.aml_tip_call_unavailable);
    }

    /**
     * Shared by both call tips: the same title and the same single acknowledgement button, with
     * only the message resource changing.
     */
    private static void showCallTip(Activity activity, int message) {
        if (activity != null && !activity.isFinishing()) {
            new TipDialog(activity).setTitle(activity.getString(R.string.aml_tip_tip)).setMessage(activity.getString(message))
                    .setPositiveButton(activity.getString(R.string.aml_str_i_get), null).singleButton().show();
        }
    }
}
