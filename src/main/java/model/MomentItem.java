package model;

import app.gallery.model.Box;

/**
 * One post of the friend circle as the timeline and the detail read it from pyq: width is pyq_id,
 * height the type, offsetX the day, margin the month, padding the likes, hint the text, label the
 * picture names, suffix the link picture, caption the time and tooltip the place.
 */
public class MomentItem extends Box {
    private int year;
    private String webText;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getWebText() {
        return webText;
    }

    public void setWebText(String webText) {
        this.webText = webText;
    }
}
