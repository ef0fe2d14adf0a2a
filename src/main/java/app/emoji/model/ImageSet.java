package app.emoji.model;

import java.util.List;

public class ImageSet {
    private List<ImageInfo> images;
    /**
     * The group type, which the pages of this group carry. Nothing ties it to images.
     */
    private int type;

    // Getters and setters
    public List<ImageInfo> getImages() {
        return images;
    }

    public int getType() {
        return type;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public void setType(int type) {
        this.type = type;
    }
}
