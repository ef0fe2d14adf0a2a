/*
 * Stand-in for the SVGA player's drawable (the renderer is not rebuilt): it draws nothing and
 * carries the animation that SVGAImageView plays.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SvgaDrawable extends Drawable {

    private final SvgaVideoItem videoItem;

    public SvgaDrawable(SvgaVideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public SvgaVideoItem getVideoItem() {
        return videoItem;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
