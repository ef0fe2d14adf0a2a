/*
 * Provides a single-field text editor that the caller configures with the current text, hint,
 * title, maximum length and request code. The edited text comes back, trimmed, under EXTRA_RESULT
 * with RESULT_OK. initView fills the field and limits input with a LengthFilter. It also keeps a
 * "length/max" counter in step through a TextWatcher that updates the sign field. The confirm text
 * on the right of the title bar is handled in noFastClick, which builds the result intent and
 * finishes.
 */
package com.example.moliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.moliao.R;
import com.vd.baselibrary.base.BaseAppCompatActivity;

/**
 * 编辑个性签名Activity
 */

public class EditSignActivity extends BaseAppCompatActivity {
    /**
     * The same key carries the starting text in and the edited text back out.
     */
    public static final String EXTRA_RESULT = "RESULT_KEY";
    private String sign;
    private EditText signEdit;
    private TextView sizeText;
    private int maxLength;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_sign;
    }

    @Override
    public void onEvent(String text) {

    }

    public static void startForResult(Activity activity, String signMsg, String hintText, String title, int maxLength, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, EditSignActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hint", hintText);
        intent.putExtra(EXTRA_RESULT, signMsg);
        intent.putExtra("maxLength", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        sign = getIntent().getStringExtra(EXTRA_RESULT);
        // A missing extra becomes the empty string, so sign.length() below and the returned value
        // are never null.
        if (sign == null) {
            sign = "";
        }
        String title = getIntent().getStringExtra("title");
        String hint = getIntent().getStringExtra("hint");
        // 30 is used only when the extra is absent; startForResult always supplies a value.
        maxLength = getIntent().getIntExtra("maxLength", 30);

        setStatusBar(true, R.color.white_base);
        setTitleText(title);
        // The activity is the click listener, and noFastClick picks this view out by
        // R.id.nav_right_text.
        setRightText(getString(R.string.aml_title_right_sure), this);

        sizeText = findViewById(R.id.tvSize);
        signEdit = findViewById(R.id.etSign);

        signEdit.setText(sign);
        signEdit.setHint(hint);
        // LengthFilter limits what is typed or pasted later to maxLength characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        signEdit.setFilters(filters);
        sizeText.setText(sign.length() + "/" + maxLength);

        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sign = signEdit.getText().toString().trim();
                // The counter shows the trimmed length, so a field holding "ab " with maxLength 30
                // reads 2/30.
                sizeText.setText(sign.length() + "/" + maxLength);
            }
        });
    }

    @Override
    public void noFastClick(View v) {
        super.noFastClick(v);
        switch (v.getId()) {
            case R.id.nav_right_text:
                if (null == sign) {
                    sign = "";
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT, sign);
                // If nothing was typed, sign is still the incoming text, returned without
                // trimming.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
