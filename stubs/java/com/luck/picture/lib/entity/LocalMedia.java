package com.luck.picture.lib.entity;

import android.graphics.BitmapFactory;

import java.io.File;

import media.MediaTypes;

/**
 * Stand-in for PictureSelector's LocalMedia (not on Maven Central): a picked picture with the
 * getters the code calls under their scrambled names.
 */
public class LocalMedia {

    private final String path;
    private final int num;
    private final long id;

    public LocalMedia(String path, int num, long id) {
        this.path = path;
        this.num = num;
        this.id = id;
    }

    /** The picture's local file path (nothing is compressed: the one path). */
    public String dddd() {
        return path;
    }

    /** The path before compression. */
    public String dddde1() {
        return path;
    }

    /** Its number in the order picked, from 1. */
    public int dddde() {
        return num;
    }

    /** The file name. */
    public String ddddde() {
        return new File(path).getName();
    }

    /** The media store id, -1 where there is none. */
    public long dddddf() {
        return id;
    }

    /** The size in bytes. */
    public long ddddfe() {
        return new File(path).length();
    }

    /** The kind of media: a picture when it decodes as one, else 0. */
    public int ddd() {
        return getWidth() > 0 ? MediaTypes.ofImage() : 0;
    }

    public int getWidth() {
        return bounds().outWidth;
    }

    public int getHeight() {
        return bounds().outHeight;
    }

    private BitmapFactory.Options bounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
