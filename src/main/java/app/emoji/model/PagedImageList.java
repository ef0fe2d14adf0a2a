package app.emoji.model;

import java.util.List;

public class PagedImageList {
    private List<ImageInfo> items;
    /**
     * No numbering base or range is enforced for page or pageSize, so callers must agree on them.
     */
    private int page;
    private int pageSize;

    // Getters and setters
    public List<ImageInfo> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setItems(List<ImageInfo> items) {
        this.items = items;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
