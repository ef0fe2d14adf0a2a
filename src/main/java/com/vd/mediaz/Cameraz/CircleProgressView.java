/*
 * Draws a round capture button and turns touches on it into photo and recording callbacks. A press
 * starts a short timer, and lifting before CLICK_THRESHOLD counts as a tap that reports
 * onTakePhoto. Holding past it reports onRecordStart and starts a 30-second timer whose ticks grow
 * a green sector clockwise from the top. Release, cancel or the end of that timer reports
 * onRecordStop and clears the sector. The mode set through setFlag decides which gesture is
 * refused: 1 refuses long presses and 2 refuses taps. sweepAngle is the state shared between the
 * timers, the touch handling and onDraw.
 */
package com.vd.mediaz.Cameraz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ui.UiHelper;
import logging.LogUtil;

public class CircleProgressView extends View {

    /**
     * Read only when the short timer finishes or a finger lifts, so a change made during a press
     * applies to that press.
     */
    private int mode = 0;// 0 视频、图片都可以 1 图片模式 2视频模式
    private Context context;
    private Paint ringPaint;
    private Paint fillPaint;
    private Paint recordPaint;
    private Paint sweepPaint;

    private RectF arcRect;



    /**
     * Both timers are created on first use and reused, so each press calls start() on the same
     * instance again.
     */
    private CountDownTimer photoTimer;
    private CountDownTimer videoTimer;

    private static final long CLICK_THRESHOLD = 300; // 点击最大间隔
    private static final long VIDEO_DURATION = 30 * 1000; // 视频录制时长
    /**
     * Set on ACTION_DOWN; ACTION_UP measures the hold against CLICK_THRESHOLD and against
     * VIDEO_DURATION + CLICK_THRESHOLD.
     */
    private long pressStartTime;

    /**
     * Degrees from 0 to 360; a value above 0 also means recording ticks have begun, which the
     * touch handler checks before reporting onRecordStop.
     */
    private float sweepAngle = 0;
    /**
     * Android angles start at three o'clock, so -90 starts the arc at twelve o'clock.
     */
    private static final float START_ANGLE = -90;

    private Callback callback;

    public CircleProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Shared by all three constructors; the paints are built once and reused on every draw.
     */
    private void initPaints(Context context) {
        this.context = context;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xffC0C0C0);
        ringPaint.setStrokeWidth(1);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xfff0f0f0);

        recordPaint = new Paint();
        recordPaint.setAntiAlias(true);
        recordPaint.setStyle(Paint.Style.FILL);
        recordPaint.setColor(0xffff0000);

        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        sweepPaint.setColor(0xff11ff11);
    }

    /**
     * Works as the long-press detector: ACTION_UP cancels it on a tap, so onFinish runs only when
     * the finger is still down after CLICK_THRESHOLD ms.
     */
    private void startPhotoTimer() {
        if (photoTimer == null) {
            photoTimer = new CountDownTimer(CLICK_THRESHOLD, 100) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // In picture-only mode a long press just shows a hint, and no recording
                    // starts.
                    if (mode == 1) {
                        UiHelper.showToast("请单击拍摄图片！");
                        return;
                    }
                    if (callback != null) {
                        callback.onRecordStart();
                    }
                    startVideoTimer();
                }
            };
        }
        photoTimer.start();

    }

    private void startVideoTimer() {
        if (videoTimer == null) {
            LogUtil.log("countVideoTimer.1");
            videoTimer = new CountDownTimer(VIDEO_DURATION, 10) {
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished is a long, so the product cannot overflow, and integer
                    // division truncates. With 7500 ms left: 100 * 7500 / 30000 = 25, so percent
                    // is 75, which setProgress turns into 270 degrees.
                    int percent = 100 - (int) (100 * millisUntilFinished / VIDEO_DURATION);
                    setProgress(percent);
                }

                // The full duration has run out; this clears the sector and reports the stop, as a
                // release would.
                public void onFinish() {
                    setProgress(0);
                    if (callback != null) {
                        callback.onRecordStop();
                    }
                }
            };
        }
        videoTimer.start();
    }

    private void cancelPhotoTimer() {
        if (photoTimer != null) {
            photoTimer.cancel();
        }
    }

    private void setProgress(int percent) {
        // 3.6 degrees per percent, so 50 gives 180 and 100 gives a full 360.
        sweepAngle = (float) ((float) percent * 3.6);
        invalidate();
    }

    /**
     * Stops the recording timer and clears the sector, but reports nothing; callers send
     * onRecordStop themselves when it is needed.
     */
    public void resetProgress() {
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        setProgress(0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // The radius comes from the width alone. For a 200x200 view, the grey ring has radius 98,
        // the sector fills the rect from 2 to 198, and the light disk of radius 85 leaves a
        // 13-pixel green band. The red disk of radius 84 sits on top while recording.
        int radius = (w / 2);
        int centerX = radius;
        int centerY = (h / 2);
        // 画外圈灰
        canvas.drawCircle(centerX, centerY, radius - 2, ringPaint);

        // Built from the size at the first draw and not rebuilt later.
        if (arcRect == null) {
            arcRect = new RectF(2, 2, w - 2, h - 2);
        }
        // With useCenter true this draws a pie wedge; the disk drawn next hides its middle, so
        // only the outer band shows.
        canvas.drawArc(arcRect, START_ANGLE, sweepAngle, true, sweepPaint);
        canvas.drawCircle(centerX, centerY, radius - 15, fillPaint);
        if (sweepAngle > 0) {
            canvas.drawCircle(centerX, centerY, radius - 16, recordPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                startPhotoTimer();
                break;
            case MotionEvent.ACTION_UP:
                // Tap branch. Cancelling the short timer keeps its onFinish from starting a
                // recording. The hint or onTakePhoto is sent only when a callback is set.
                if (System.currentTimeMillis() - pressStartTime < CLICK_THRESHOLD) {
                    if (callback != null) {
                        if (mode == 2) {
                            UiHelper.showToast("请长按拍视频！");
                        } else {
                            callback.onTakePhoto();
                        }
                    }
                    cancelPhotoTimer();
                } else if (System.currentTimeMillis() - pressStartTime < VIDEO_DURATION + CLICK_THRESHOLD) {
                    if (callback != null && mode != 1 && sweepAngle > 0) {
                        callback.onRecordStop();
                    }
                    resetProgress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken over by a parent is no tap: the press and any recording it
                // started end here.
                cancelPhotoTimer();
                if (callback != null && mode != 1 && sweepAngle > 0) {
                    callback.onRecordStop();
                }
                resetProgress();
                break;
            default:
                break;
        }
        // Every event is consumed so that ACTION_UP or ACTION_CANCEL is delivered after ACTION_DOWN.
        return true;
    }

    public void setFlag(int mode) {
        this.mode = mode;
    }

    /**
     * onTakePhoto is called for taps, onRecordStart when a hold passes CLICK_THRESHOLD, and
     * onRecordStop when a release, a cancel or the full duration ends the recording.
     */
    public interface Callback {
        void onTakePhoto();

        void onRecordStart();

        void onRecordStop();
    }

    public void setOnCallback(Callback callback) {
        this.callback = callback;
    }

}
