package app.emoji.model;

import java.util.List;

public class PagedImageList {
    private List<ImageInfo> items;
    /**
     * The emoji group type of the page, and the number of pages of that group. Neither is
     * checked, so callers must agree on them.
     */
    private int type;
    private int pageSize;

    // Getters and setters
    public List<ImageInfo> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setItems(List<ImageInfo> items) {
        this.items = items;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
