/*
 * Holds two display strings for a moment, its source and publish time, set and read without any
 * check.
 */
package app.gallery.model;

/**
 * Where a moment was posted from and how long ago, both null until set.
 */
public class SourceAndTime {
    private String source;
    private String publishTime;

    public String getSource() {
        return source;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
