package app.gallery.model;

/**
 * Plain holder. The int fields start at 0 and the strings at null. No setter checks its range, so
 * negative or oversized sizes are stored as given. Nothing here ties the fields to one another, so
 * width and height are not adjusted for padding or margin. Callers that need consistent geometry
 * must enforce it themselves.
 */
public class Box {
    private int width;
    private int height;
    private String label;
    private int offsetX;
    private int padding;
    private int margin;
    private int zIndex;
    private int depth;
    private int elevation;
    private String prefix;
    private String suffix;
    private String tooltip;
    private String hint;
    private String caption;

    public int getOffsetX() {
        return offsetX;
    }

    public int getWidth() {
        return width;
    }

    public int getPadding() {
        return padding;
    }

    public int getMargin() {
        return margin;
    }

    public String getLabel() {
        return label;
    }

    public int getHeight() {
        return height;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getHint() {
        return hint;
    }

    public String getCaption() {
        return caption;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getElevation() {
        return elevation;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getZIndex() {
        return zIndex;
    }

    public int getDepth() {
        return depth;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }
}
