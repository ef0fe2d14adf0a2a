/*
 * Sets up a one-line marquee in the constructor, so a layout needs no extra attributes to get the
 * ticker.
 */
package com.example.moliao.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways without end when it is longer than the view (a ticker).
 */
public class AutoHTextView extends AppCompatTextView {

    public AutoHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        // A marquee only runs on a selected or focused view, so the view selects itself.
        setSelected(true);
    }
}
