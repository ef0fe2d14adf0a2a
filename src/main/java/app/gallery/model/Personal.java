/*
 * Plain holder of a profile's fields: head picture, headline, description, author, priority and
 * level, the pyq label and picture, the username, and the wx id. Each getter returns its field,
 * and each setter overwrites it.
 */
package app.gallery.model;

/**
 * One row of personals as the profile screen reads it: user, headpicture, user_wx, wx_pyq_label and
 * wx_pyq_picture. Plain holder with no validation. Strings start null, and priority and level start
 * at 0. Setters accept any value, so callers must do their own range checks.
 */
public class Personal {
    private String headPicture;
    private String headline;
    private String description;
    /**
     * priority and level are plain ints; a negative value or 0 is stored as given.
     */
    private int priority;
    private String author;
    private int level;
    private String pyqLabel;
    private String pyqPicture;
    /**
     * username and wxId stay null until their setters are called, so a display of them must handle
     * null.
     */
    private String username;
    private String wxId;

    public String getHeadPicture() {
        return headPicture;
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

    public String getPyqLabel() {
        return pyqLabel;
    }

    /**
     * The pyq label and picture are independent strings; setting one leaves the other unchanged.
     */
    public String getPyqPicture() {
        return pyqPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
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

    public void setPyqLabel(String pyqLabel) {
        this.pyqLabel = pyqLabel;
    }

    public void setPyqPicture(String pyqPicture) {
        this.pyqPicture = pyqPicture;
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
