package com.example.moliao.bean;

/**
 * A report reason, and whether it is the one chosen.
 */
public class ReasonBean {
    private final String value;
    private boolean seclect;

    public ReasonBean(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isSeclect() {
        return seclect;
    }

    public void setSeclect(boolean seclect) {
        this.seclect = seclect;
    }
}
