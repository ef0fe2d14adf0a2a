package com.vd.mediaz.bean;

import java.io.Serializable;

/**
 * One picture (type 0, its file in cover) or one video (type 1, its file in videoPath and a
 * picture of it in cover) from the device's media or the camera.
 */
public class MediaBean implements Serializable {

    private final int type;
    private String cover;
    private String videoPath;
    /** The media store id of a video, for its thumbnail; 0 when not from the media store. */
    private int idCover;
    private long size;
    /** Length of a video in ms. */
    private long lenth;
    public boolean isSelect;

    public MediaBean(String cover, int type) {
        this.cover = cover;
        this.type = type;
    }

    public MediaBean(String cover, int type, String videoPath) {
        this(cover, type);
        this.videoPath = videoPath;
    }

    public MediaBean(int type, String path, int idCover, long size, long lenth) {
        this(type == 0 ? path : null, type, type == 0 ? null : path);
        this.idCover = idCover;
        this.size = size;
        this.lenth = lenth;
    }

    public int getType() {
        return type;
    }

    public boolean isPicture() {
        return type == 0;
    }

    public boolean isVideo() {
        return type == 1;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getIdCover() {
        return idCover;
    }

    public long getSize() {
        return size;
    }

    public long getLenth() {
        return lenth;
    }
}
