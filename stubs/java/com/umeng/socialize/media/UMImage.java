package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for Umeng's UMImage: a picture to share, from a URL or a bitmap.
 */
public class UMImage {

    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        // Unlike Umeng's UMImage, this drops the URL.
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap asBitmap() {
        return bitmap;
    }
}
