/*
 * Stand-in for the SVGA player's view: an ImageView that plays the animation of its SvgaDrawable,
 * frame by frame on the main thread, for the set number of loops (0: until it leaves the window),
 * reporting each step, each repeat and the end to its callback.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private int loops;
    private SvgaPlayCallback callback;
    private int playing;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SvgaPlayCallback callback) {
        this.callback = callback;
    }

    /** Plays the drawable's animation from its first frame; does nothing without one. */
    public void startAnimation() {
        if (!(getDrawable() instanceof SvgaDrawable)) {
            return;
        }
        final int run = ++playing;
        step(run, ((SvgaDrawable) getDrawable()).getVideoItem().getFrames(), 0, 1);
    }

    private void step(final int run, final int frames, final int frame, final int loop) {
        postDelayed(() -> {
            if (run != playing) {
                return;
            }
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) frames);
            }
            if (frame + 1 < frames) {
                step(run, frames, frame + 1, loop);
            } else if (loops <= 0 || loop < loops) {
                if (callback != null) {
                    callback.onRepeat();
                }
                step(run, frames, 0, loop + 1);
            } else if (callback != null) {
                callback.onFinished();
            }
        }, 1000 / SvgaVideoItem.FPS);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loops <= 0) {
            playing++;
        }
        super.onDetachedFromWindow();
    }
}
