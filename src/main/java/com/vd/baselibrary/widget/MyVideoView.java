package com.vd.baselibrary.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * A VideoView that a tap pauses: paused is then set and the pause button, if one was given,
 * shows.
 */
public class MyVideoView extends VideoView {

    public interface OnPreparedListener extends MediaPlayer.OnPreparedListener {
    }

    public boolean paused;
    private View pauseButton;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cover stays the screen's to show and hide. */
    public void setControlViews(View pauseButton, View cover) {
        this.pauseButton = pauseButton;
    }

    @Override
    public void pause() {
        super.pause();
        paused = true;
        if (pauseButton != null) {
            pauseButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isPlaying()) {
            pause();
        }
        return true;
    }
}
