/*
 * Stand-in for the SVGA player's parsed animation (the SVGA player is a renderer that is not on
 * Maven Central). It keeps the file's bytes; a stand-in animation runs FRAMES frames at FPS.
 */
package com.opensource.svgaplayer;

public class SvgaVideoItem {

    public static final int FPS = 20;
    public static final int FRAMES = 20;

    private final byte[] data;

    SvgaVideoItem(byte[] data) {
        this.data = data;
    }

    public int getFrames() {
        return FRAMES;
    }

    public int getSize() {
        return data.length;
    }
}
