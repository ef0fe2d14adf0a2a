/*
 * Adds a year and a link text to the fields MomentBase already has, with plain getters and
 * setters. year starts at 0 and webText at null until they are set.
 */
package model;

import app.gallery.model.MomentBase;

/**
 * One post of the friend circle as the timeline and the detail read it from pyq; the year and the
 * link text are added to the columns of MomentBase.
 */
public class MomentItem extends MomentBase {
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
