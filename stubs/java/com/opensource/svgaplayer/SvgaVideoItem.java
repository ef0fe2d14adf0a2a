/*
 * Stand-in for the SVGA player's parsed animation (the SVGA player is a renderer that is not on
 * Maven Central): a stand-in animation runs FRAMES frames at FPS.
 */
package com.opensource.svgaplayer;

public class SvgaVideoItem {

    public static final int FPS = 20;
    public static final int FRAMES = 20;

    public int getFrames() {
        return FRAMES;
    }
}
