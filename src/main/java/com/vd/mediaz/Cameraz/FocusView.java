/*
 * Draws a focus marker as two circles, radius 60 and 5, at a pixel point: yellow for status 1,
 * green for 2, red for 3, and nothing for any other value. updateFocus stores the status and point
 * and redraws. For statuses 2 and 3, the draw resets the status to 0 and schedules another redraw
 * 200 ms later, so the marker flashes and then clears itself.
 */
package com.vd.mediaz.Cameraz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Size;
import android.view.View;

import logging.LogUtil;

public class FocusView extends View {

    private Paint focusPaint;
    /**
     * Valid only while onDraw runs, so drawFocus may only be called from there.
     */
    private Canvas drawCanvas;

    private int focusStatus = 0;
    /**
     * The width holds the x coordinate and the height holds the y coordinate.
     */
    private Size focusPosition = new Size(0,0);

    public FocusView(Context context) {
        super(context);
        if (focusPaint == null) {
            focusPaint = new Paint();
            focusPaint.setAntiAlias(true);
            focusPaint.setStyle(Paint.Style.STROKE);
            focusPaint.setStrokeWidth(1);
        }
    }

    private void drawFocus(int color) {
        focusPaint.setColor(color);
        drawCanvas.drawCircle(focusPosition.getWidth(), focusPosition.getHeight(), 60, focusPaint);
        drawCanvas.drawCircle(focusPosition.getWidth(), focusPosition.getHeight(), 5, focusPaint);

        // This sets the status before the delayed redraw, so that redraw finds status 0 and draws
        // nothing.
        if (focusStatus == 3 || focusStatus == 2) {
            focusStatus = 0;
            postInvalidateDelayed(200);
        }
    }

    public void updateFocus(int status, Size position) {
        focusStatus = status;
        focusPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCanvas = canvas;
        LogUtil.log("onDraw");
        if (focusStatus == 1) {
            drawFocus(0xFFFFFF00);
        } else if (focusStatus == 2) {
            drawFocus(0xFF00FF00);
        } else if (focusStatus == 3) {
            drawFocus(0xFFFF0000);
        }
    }

    public void setFocusStatus(int focusStatus) {
        this.focusStatus = focusStatus;
        invalidate();
    }
}
