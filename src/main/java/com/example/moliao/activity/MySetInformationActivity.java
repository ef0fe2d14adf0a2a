/*
 * Creates the account for a first login. The field, value and avatar URL travel in the intent and
 * are read back on submit. The user picks a gender and enters a nickname; submit checks both, then
 * hands everything to LoginHelper.register. loginCallback turns progress into a loading dialog,
 * success into entering the main screen, and errors into a toast. The "LOGIN_SUCCESS" bus event
 * closes this screen.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import account.LoginCallback;
import account.LoginHelper;
import ui.UiHelper;

/**
 * Completing the profile of a new account, opened after a first login with the login's field
 * ("phone", "wxOpenId" or "qqOpenId"), its value and the avatar URL. The nickname and gender make
 * the account; then the app goes on as after any login.
 */
public class MySetInformationActivity extends BaseAppCompatActivity {

    private EditText nameEdit;
    private View manView, womanView;
    /**
     * Zero until a gender is tapped; submit refuses to go on while it stays zero.
     */
    private int gender;// 1男，2女

    public static void updateField(Activity activity, String field, String value, String avatarUrl) {
        Intent intent = new Intent(activity, MySetInformationActivity.class);
        intent.putExtra("field", field);
        intent.putExtra("value", value);
        intent.putExtra("avatarUrl", avatarUrl);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_information;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setTitleText(getString(R.string.aml_str_finish_data));
        String avatarUrl = getIntent().getStringExtra("avatarUrl");
        // The avatar is loaded only when a URL came in, so otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(avatarUrl)) {
            UiHelper.loadAvatar(this, (ImageView) findViewById(R.id.imgHead), avatarUrl);
        }
        nameEdit = findViewById(R.id.etName);
        manView = findViewById(R.id.tvGender1);
        womanView = findViewById(R.id.tvGender2);
        manView.setOnClickListener(this);
        womanView.setOnClickListener(this);
        findViewById(R.id.tvSure).setOnClickListener(this);
    }

    @Override
    public void noFastClick(View v) {
        // The parent's handling runs first; this screen then reacts to its own buttons.
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.tvGender1:
            case R.id.tvGender2:
                // Both views are updated together, so exactly one of them shows as selected after
                // any tap.
                gender = v.getId() == R.id.tvGender1 ? 1 : 2;
                manView.setSelected(gender == 1);
                womanView.setSelected(gender == 2);
                break;
            case R.id.tvSure:
                submit();
                break;
        }
    }

    /**
     * The nickname follows the rule of the nickname editor: 1 to 7 characters once trimmed.
     */
    private void submit() {
        String nickname = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            UiHelper.showToast(getString(R.string.aml_tip_input_nickname));
            return;
        }
        // The checks run in order: empty, too long, no gender. For example, "  Alice  " trims to 5
        // characters and passes, while an 8-character name is refused.
        if (nickname.length() > 7) {
            UiHelper.showToast(getString(R.string.aml_tip_nick_name_max_length));
            return;
        }
        if (gender == 0) {
            UiHelper.showToast(getString(R.string.aml_tip_choose_gender));
            return;
        }
        Intent intent = getIntent();
        // The values are read from the intent when the user submits, not stored in fields.
        LoginHelper.create(this, loginCallback).register(intent.getStringExtra("field"),
                intent.getStringExtra("value"), nickname, gender, intent.getStringExtra("avatarUrl"));
    }

    /**
     * Built when the activity is created, so it already exists by the time submit first uses it.
     */
    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onProgress(String tip) {
            showLoading(tip);
        }

        @Override
        public void success() {
            // The loading dialog is hidden on both success and error, so it never stays on screen
            // after a result.
            hideLoading();
            LoginHelper.enterMain(getActivity());
        }

        @Override
        public void onError(String msg) {
            hideLoading();
            UiHelper.showToast(msg);
        }
    };

    @Override
    public void onEvent(String event) {
        // The login is done: this screen closes with the login screens.
        if (event.equals("LOGIN_SUCCESS")) {
            finish();
        }
    }
}
