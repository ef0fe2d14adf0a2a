/*
 * Mutable holder for a name, an int count and a URL string; Article stores one as its user. Fields
 * stay null or zero until set.
 */
package app.gallery.model;

public class Resource {
    private String name;
    private int count;
    private String url;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
