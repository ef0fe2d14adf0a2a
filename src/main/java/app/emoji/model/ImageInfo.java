/*
 * Serializable holder of an image path and its index, read and written through plain getters and
 * setters.
 */
package app.emoji.model;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String path;
    private int index;

    // Getters and setters
    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIndex(int index) {
        this.index = index;
    }


}
