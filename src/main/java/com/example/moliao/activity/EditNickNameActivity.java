/*
 * Lets the user edit a nickname passed in by the caller and returns the trimmed result.
 * startForResult puts the current name under EXTRA_NAME with request code 2. initView shows that
 * name in the edit box and attaches a TextWatcher that keeps the nickName field equal to the
 * trimmed text. The save action on the right of the title bar checks nickName, then either shows a
 * toast or returns the name with result code 2 and closes.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

import ui.UiHelper;

/**
 * 修改昵称Activity
 */
public class EditNickNameActivity extends BaseAppCompatActivity {
    /**
     * The same key carries the starting name into this screen and the edited name back out in the
     * result intent.
     */
    public static final String EXTRA_NAME = "NAME";
    private EditText nameEdit;
    private String nickName;

    public static void startForResult(Activity activity, String name) {
        Intent intent = new Intent();
        intent.setClass(activity, EditNickNameActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        // The caller's onActivityResult must match request code 2 to pick up the edited name.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    public void onEvent(String text) {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        nickName = getIntent().getStringExtra(EXTRA_NAME);

        setStatusBar(true, R.color.transparent_base);
        setTitleText(getString(R.string.aml_title_left_change_nickname));
        setRightText(getString(R.string.aml_tip_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(nickName)) {
                    // Up to 7 characters is accepted: a 7-character name is saved, while an
                    // 8-character name shows the max-length toast and the screen stays open.
                    if (nickName.length() > 7) {
                        UiHelper.showToast(getString(R.string.aml_tip_nick_name_max_length));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_NAME, nickName);
                        // Result code 2 is used instead of RESULT_OK, so the caller has to test
                        // for 2.
                        setResult(2, intent);
                        finish();
                    }
                } else {
                    UiHelper.showToast(getString(R.string.aml_tip_input_nickname));
                }
            }
        });

        nameEdit = findViewById(R.id.etName);
        // Until the user types, nickName still holds the incoming extra without trimming, so
        // saving at once returns it unchanged.
        nameEdit.setText(nickName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A name made only of spaces trims to empty, so saving it shows the input-nickname
                // toast instead of returning.
                nickName = nameEdit.getText().toString().trim();
            }
        });
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
    }
}
