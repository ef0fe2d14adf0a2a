package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's UMWeb: a link to share, with its title and thumbnail.
 */
public class UMWeb {

    private final String url;
    private String title;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Dropped here; Umeng's UMWeb shares it with the link.
     */
    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
