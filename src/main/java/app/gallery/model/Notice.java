package app.gallery.model;

/**
 * Plain holder with no validation. Strings start null, and priority and level start at 0. Setters
 * accept any value, so callers must do their own range checks.
 */
public class Notice {
    private String label;
    private String headline;
    private String description;
    private int priority;
    private String author;
    private int level;
    private String color;
    private String icon;
    private String username;
    private String wxId;

    public String getLabel() {
        return label;
    }

    public String getHeadline() {
        return headline;
    }

    public int getPriority() {
        return priority;
    }

    public String getAuthor() {
        return author;
    }

    public int getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }
}
