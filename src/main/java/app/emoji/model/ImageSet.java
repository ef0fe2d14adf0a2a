package app.emoji.model;

import java.util.List;

public class ImageSet {
    private List<ImageInfo> images;
    /**
     * Stored apart from images. Nothing here keeps it equal to images.size().
     */
    private int count;

    // Getters and setters
    public List<ImageInfo> getImages() {
        return images;
    }

    public int getCount() {
        return count;
    }

    public void setImages(List<ImageInfo> images) {
        this.images = images;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
