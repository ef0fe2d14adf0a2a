/*
 * LevelDialog on the unlock layout whose content text is the given message or, when that is empty,
 * a default string. Its button sends an unlock request for userId; on success it shows a toast and
 * closes, and on failure the dialog stays open under the base callback's handling.
 */
package com.example.moliao.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;

import network.ApiClient;
import ui.UiHelper;

/**
 * Unlocks calls with a user for the diamonds the user asks (the server knows the price and says
 * when the balance falls short). The text is the message given, or the default one when it is
 * empty. The two flags come from the openers; the call prompt, the only one, passes false for both
 * and they change nothing here.
 */
public class UnlockDialog extends LevelDialog {

    public UnlockDialog(final Activity activity, final String userId, String message, boolean flag1, boolean flag2) {
        super(activity, R.layout.layout_unlock_dialog);
        setContent(TextUtils.isEmpty(message) ? activity.getString(R.string.aml_str_unlock_content) : message);
        // The button's listener is set directly rather than through setButtonListener, so the
        // dialog stays open while the request runs and closes only on success.
        getContentView().findViewById(R.id.tvButton).setOnClickListener(v ->
                ApiClient.request(ApiClient.getApi().unlockUser(userId), new ApiClient.ApiCallback<ResultEntity>(activity) {
                    @Override
                    public void onSuccess(@NonNull ResultEntity result) {
                        UiHelper.showToast(activity.getString(R.string.aml_tip_unlock_success));
                        dismiss();
                    }
                }));
    }
}
