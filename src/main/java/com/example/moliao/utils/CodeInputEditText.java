/*
 * Wraps an edit field for a typed code: a TextWatcher set in the constructor passes the whole text
 * after each change to one listener, getMaxLength reads the limit from the field's filters, and
 * setShowPassword swaps the transformation to mask or show the digits.
 */
package com.example.moliao.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field of an SMS code: its length is the layout's maxLength (6 without one); every change of
 * the text is told to the listener. The code shows in plain digits or masked.
 */
public class CodeInputEditText extends AppCompatEditText {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /**
     * One listener at a time; setting a new one replaces the old, and null stops the calls.
     */
    private OnTextChangeListener listener;

    public CodeInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added once, in the constructor, so every later change of the text goes through it.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set, such as text given by the layout, reach
                // no one.
                if (listener != null) {
                    listener.onTextChange(s.toString());
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public int getMaxLength() {
        // Returns the first LengthFilter's max; android:maxLength in the layout adds one, so
        // maxLength 4 gives 4.
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        // Reached when no LengthFilter is set; the field itself is then not limited to 6, only
        // this answer is.
        return 6;
    }

    /** The code typed, whether it shows or not. */
    public String getTextPassword() {
        // Reads the raw text, which the transformation only masks on screen, so masked and shown
        // give the same string; "" when the text is null.
        return getText() == null ? "" : getText().toString();
    }

    public void setShowPassword(boolean show) {
        // HideReturnsTransformationMethod shows the digits as typed; PasswordTransformationMethod
        // shows dots in their place.
        setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }
}
