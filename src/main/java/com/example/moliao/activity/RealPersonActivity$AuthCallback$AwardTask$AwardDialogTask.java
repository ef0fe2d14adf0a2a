package com.example.moliao.activity;

import com.example.moliao.R;

import common.ActivityStack;

import helper.DialogHelper;

public class RealPersonActivity$AuthCallback$AwardTask$AwardDialogTask implements Runnable {
    public final RealPersonActivity$AuthCallback$AwardTask awardTask;

    public RealPersonActivity$AuthCallback$AwardTask$AwardDialogTask(RealPersonActivity$AuthCallback$AwardTask a) {
        this.awardTask = a;
    }

    @Override
    public void run() {
        // Uses the activity on top when this runs, which may differ from the one whose UI thread
        // ran it; the strings come from the RealPersonActivity held by the callback.
        DialogHelper.showAwardDialog(ActivityStack.top(), awardTask.entity, awardTask.callback.activity.getString(R.string.aml_str_work_award), awardTask.callback.activity.getString(R.string.aml_str_finish_real_auth));
    }
}
