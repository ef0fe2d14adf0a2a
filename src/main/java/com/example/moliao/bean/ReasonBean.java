/*
 * Report reason whose text is fixed at construction, with a selected flag that starts false and
 * can change later.
 */
package com.example.moliao.bean;

/**
 * A report reason, and whether it is the one chosen.
 */
public class ReasonBean {
    private final String value;
    private boolean selected;

    public ReasonBean(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
