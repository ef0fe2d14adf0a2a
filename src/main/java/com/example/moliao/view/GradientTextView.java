/*
 * Colours a text either with a horizontal shader over its width or with one solid colour:
 * setGradientColor maps a code to one of the tables, setGradientColors keeps the array and applies
 * it, onSizeChanged applies it again at the new width, and the solid and plain branches clear the
 * shader.
 */
package com.example.moliao.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A nickname in its name colour. Colour codes: 0-2 the three gradients, 10-12 the light colours,
 * 13-15 the dark colours; any other code is the plain text colour.
 */
public class GradientTextView extends AppCompatTextView {

    public static final int[] MULTI_COLOURS_1 = {0xFFFF5E9B, 0xFFFFB84D};
    public static final int[] MULTI_COLOURS_2 = {0xFF7B61FF, 0xFF3DD5F3};
    public static final int[] MULTI_COLOURS_3 = {0xFF00C48C, 0xFFFFD23F};
    public static final String[] LIGHT_COLOURS = {"#FF7EB3", "#6FB7FF", "#7BD88F"};
    public static final String[] DARK_COLOURS = {"#B0174F", "#1A4FA0", "#2E7D32"};

    /**
     * Taken in the constructor, before any code changes the colour, so the fallback branch can
     * restore the layout's colour.
     */
    private final ColorStateList plainColor;
    /**
     * Non-null only while a gradient is chosen; onSizeChanged uses it to build the shader again.
     */
    private int[] gradient;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        plainColor = getTextColors();
    }

    public void setGradientColor(int code) {
        if (code >= 0 && code <= 2) {
            // The table index is the code itself: code 1 picks MULTI_COLOURS_2.
            setGradientColors(new int[][]{MULTI_COLOURS_1, MULTI_COLOURS_2, MULTI_COLOURS_3}[code]);
        } else if (code >= 10 && code <= 12) {
            // Code 11 gives LIGHT_COLOURS[1]; code 14 below gives DARK_COLOURS[1].
            setSolidColor(LIGHT_COLOURS[code - 10]);
        } else if (code >= 13 && code <= 15) {
            setSolidColor(DARK_COLOURS[code - 13]);
        } else {
            // The shader has to be cleared too, since a shader on the paint draws over the text
            // colour.
            gradient = null;
            getPaint().setShader(null);
            setTextColor(plainColor);
        }
    }

    public void setGradientColors(int[] colors) {
        gradient = colors;
        // Built with the current width, which is 0 before layout; onSizeChanged builds it again
        // once the view is measured.
        applyGradient();
        // invalidate redraws with the new shader; changing the paint alone does not.
        invalidate();
    }

    public void setSolidColor(String color) {
        // Dropped so a later size change does not bring the gradient back.
        gradient = null;
        getPaint().setShader(null);
        // parseColor throws IllegalArgumentException for a string it cannot read; the tables hold
        // #RRGGBB strings.
        setTextColor(Color.parseColor(color));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change so the gradient always spans the current width.
        applyGradient();
    }

    private void applyGradient() {
        if (gradient != null) {
            // Runs from x 0 to the width, at least 1 so an unmeasured view still gets a non-empty
            // shader; CLAMP keeps the end colours beyond the ends.
            getPaint().setShader(new LinearGradient(0, 0, Math.max(getWidth(), 1), 0, gradient, null,
                    Shader.TileMode.CLAMP));
        }
    }
}
