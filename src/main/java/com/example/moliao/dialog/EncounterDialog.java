/*
 * Builds a dialog that lists users to meet, one text row per user, inflated into layoutUsers. A
 * row tap closes the dialog and opens the chat with that user. The no-tip button stores the value
 * of UiHelper.getToday under the key that PrefKeys.userKey builds, then closes the dialog.
 */
package com.example.moliao.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.moliao.R;
import com.example.moliao.activity.ConversationActivity;
import com.example.moliao.model.moliao.EncounterEntity;

import java.util.List;

import config.PrefKeys;
import storage.PrefsStore;
import ui.UiHelper;

/**
 * After a video call: users to meet, but not the one just called; a tap opens the chat with one.
 * "Not today" keeps it away until tomorrow (the day is kept under SAVE_ENCOUNTER_NOTIP).
 */
public class EncounterDialog extends Dialog {

    public EncounterDialog(final Activity activity, List<EncounterEntity.DataBean> users, String targetId) {
        super(activity);
        setContentView(R.layout.layout_encounter_dialog);
        ViewGroup list = findViewById(R.id.layoutUsers);
        for (final EncounterEntity.DataBean user : users) {
            // A null id is skipped before equals is called on it, and so is targetId; e.g. with
            // ids A, null and B and targetId B, only A gets a row.
            if (user.getUserId() == null || user.getUserId().equals(targetId)) {
                continue;
            }
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.layout_encounter_item, list, false);
            row.setText(user.getNickname());
            row.setOnClickListener(v -> {
                dismiss();
                ConversationActivity.start(activity, user.getUserId(), user.getNickname());
            });
            list.addView(row);
        }
        findViewById(R.id.imgClose).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvNoTip).setOnClickListener(v -> {
            PrefsStore.getInstance().putString(PrefKeys.userKey("SAVE_ENCOUNTER_NOTIP"), UiHelper.getToday());
            dismiss();
        });
    }
}
