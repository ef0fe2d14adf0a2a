/*
 * Holds one moment for display: id, type, like count, day and month, text, place, time, and two
 * picture strings. Each getter returns the field, and each setter overwrites it, so a reader sees
 * exactly what the last setter stored.
 */
package app.gallery.model;

/**
 * The columns of one pyq row that a post shows, named after them; zIndex, depth, elevation and
 * prefix are set by no caller. The int fields start at 0 and the strings at null. No setter checks
 * its value, so whatever is read from the row is stored as given.
 */
public class MomentBase {
    private int pyqId;
    private int type;
    /**
     * pictureHref and webPicture are separate fields; nothing copies one into the other, so each
     * must be set on its own.
     */
    private String pictureHref;
    /**
     * day and month are separate ints with no calendar check; day 31 with month 2 would be stored
     * and returned unchanged.
     */
    private int day;
    private int likeNum;
    private int month;
    private int zIndex;
    private int depth;
    private int elevation;
    private String prefix;
    private String webPicture;
    private String place;
    private String text;
    private String time;

    public int getDay() {
        return day;
    }

    public int getPyqId() {
        return pyqId;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getMonth() {
        return month;
    }

    public String getPictureHref() {
        return pictureHref;
    }

    public int getType() {
        return type;
    }

    public String getPlace() {
        return place;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public String getWebPicture() {
        return webPicture;
    }

    public int getElevation() {
        return elevation;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns 0 unless setZIndex was called; the same holds for getDepth and getElevation, while
     * getPrefix returns null.
     */
    public int getZIndex() {
        return zIndex;
    }

    public int getDepth() {
        return depth;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setWebPicture(String webPicture) {
        this.webPicture = webPicture;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPictureHref(String pictureHref) {
        this.pictureHref = pictureHref;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setPyqId(int pyqId) {
        this.pyqId = pyqId;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setMonth(int month) {
        this.month = month;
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
