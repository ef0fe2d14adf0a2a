/*
 * Draws and drags a two-thumb range: setup sets the bounds, step, both values and the listener; x
 * maps a value to a pixel; onTouchEvent picks the nearer thumb on down and, on move or up, turns
 * the touch back into a stepped value kept between the other thumb and the bound; onDraw paints
 * track, range, thumbs and labels.
 */
package com.example.moliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar with two thumbs (0: left, 1: right) over min..max, moved by touch in steps; each move
 * reports the thumb and its new value. The values are drawn at both ends.
 */
public class TwoSeekBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(int thumb, int value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels; also the inset of the track at each end, so a thumb at min or max stays in
     * view.
     */
    private final float radius;
    private int min;
    private int max = 100;
    private int step = 1;
    /**
     * values[0] is the left thumb and values[1] the right; setup keeps values[0] <= values[1].
     */
    private final int[] values = new int[2];
    /**
     * -1 until the first touch down; then the index of the thumb being moved.
     */
    private int dragged = -1;
    private OnRangeChangeListener listener;

    public TwoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taken from the screen density, so the thumb has the same physical size on every screen.
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setTextSize(radius * 1.4f);
    }

    public void setup(int min, int max, int left, int right, int step, OnRangeChangeListener listener) {
        this.min = min;
        this.max = max;
        // A step under 1 would divide by zero in onTouchEvent, so it becomes 1.
        this.step = Math.max(1, step);
        // Left is clamped into min..max.
        values[0] = Math.max(min, Math.min(left, max));
        // Right is held at or above left: setup(0, 100, 80, 20, 5, l) gives 80 and 80.
        values[1] = Math.max(values[0], Math.min(right, max));
        this.listener = listener;
        invalidate();
    }

    private float x(int value) {
        // Linear map: with width 220 px, radius 10, min 0 and max 100, value 50 lands at 10 + 200
        // * 50 / 100 = 110; max(1, …) avoids a zero divisor when min equals max.
        return radius + (getWidth() - 2 * radius) * (value - min) / (float) Math.max(1, max - min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener no touch is taken, so a bar not yet set up does not move.
        if (listener == null) {
            return false;
        }
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Ties go to the left thumb, so when both thumbs sit together a down picks the left
            // one, which then can only move left.
            dragged = Math.abs(x - x(values[0])) <= Math.abs(x - x(values[1])) ? 0 : 1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            // Turns x back into a value rounded to the nearest step: x 110 in the example above
            // with step 5 gives round(0.5 * 100 / 5) * 5 = 50.
            int value = min + Math.round((x - radius) / (getWidth() - 2 * radius) * (max - min) / step) * step;
            // The left thumb stays in min..right and the right thumb in left..max, so the thumbs
            // never cross.
            value = dragged == 0 ? Math.max(min, Math.min(value, values[1])) : Math.min(max, Math.max(value, values[0]));
            // Only real changes are reported, so a move within one step sends nothing; a move
            // before any down leaves dragged at -1 and changes nothing.
            if (dragged >= 0 && value != values[dragged]) {
                values[dragged] = value;
                listener.onRangeChanged(dragged, value);
                invalidate();
            }
        }
        // Always true while a listener is set, so the move and up events keep coming after the
        // down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything is centred on the view's vertical middle.
        float y = getHeight() / 2f;
        paint.setColor(0xFFDDDDDD);
        // Grey full track 4 px tall, inset by the radius at both ends.
        canvas.drawRect(radius, y - 2, getWidth() - radius, y + 2, paint);
        paint.setColor(0xFF8A5CF5);
        // The chosen range in colour; the thumbs below are drawn with the same paint.
        canvas.drawRect(x(values[0]), y - 2, x(values[1]), y + 2, paint);
        for (int value : values) {
            canvas.drawCircle(x(value), y, radius, paint);
        }
        // Labels sit above the thumbs' line, the left one starting at the view's left edge.
        canvas.drawText(String.valueOf(values[0]), 0, y - radius * 1.5f, paint);
        String right = String.valueOf(values[1]);
        // Moved left by its own width so the right label ends at the view's right edge.
        canvas.drawText(right, getWidth() - paint.measureText(right), y - radius * 1.5f, paint);
    }
}
