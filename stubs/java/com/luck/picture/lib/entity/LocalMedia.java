package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector's LocalMedia (not on Maven Central): a picked picture with the
 * getters the code calls under their scrambled names.
 */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** The picture's local file path. */
    public String dddd() {
        return path;
    }
}
