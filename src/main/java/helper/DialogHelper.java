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
        Object reward = entity.getData() instanceof Map ? ((Map<?, ?>) entity.getData()).get("taskReward") : null;
        if (activity == null || activity.isFinishing() || reward == null || TextUtils.isEmpty(reward.toString())) {
            return;
        }
        new TipDialog(activity)
                .setTitle(title)
                .setMessage(activity.getString(R.string.aml_str_award_content, content, reward.toString()))
                .setPositiveButton(activity.getString(R.string.aml_str_award_ok), null)
                .singleButton()
                .show();
    }

    /** A toast of what a finished task earned; nothing when there is no task. */
    public static void showTaskReward(String taskName, String taskReward) {
        if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(taskReward)) {
            UiHelper.showToast(FriendsCircleApplication.context.getString(R.string.aml_str_task_reward, taskName, taskReward));
        }
    }
}
