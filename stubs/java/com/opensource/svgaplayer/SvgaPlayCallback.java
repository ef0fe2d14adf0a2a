/*
 * Stand-in for the SVGA player's playback callback.
 */
package com.opensource.svgaplayer;

public interface SvgaPlayCallback {
    void onStep(int frame, double percentage);

    void onRepeat();

    void onFinished();

    void onPause();
}
